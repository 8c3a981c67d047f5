/*
 * Purchase list row; getItemViewType returns TYPE_DIVIDER (5) for divider rows and 0 otherwise.
 */
package com.almetor.footballapp.model;

/**
 * 抽奖列表项
 */
public class PurchasingItemEntity extends UserEntity {
    public boolean isPurchasing = true;//是否为购买列表
    public boolean isDivider = false;//是否为分割线
    public static final int TYPE_DIVIDER = 5;

    /**
     * isDivider is checked, and isPurchasing does not affect the row type.
     */
    @Override
    public int getItemViewType() {
        if (isDivider) {
            return TYPE_DIVIDER;
        } else {
            return 0;
        }
    }
}

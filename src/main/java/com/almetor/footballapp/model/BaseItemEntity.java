/*
 * Data rows in BaseListAdapter take their type from here, 0 by default; subclasses override
 * getItemViewType to get another.
 */
package com.almetor.footballapp.model;

/**
 * 列表项的基类，getItemViewType 决定列表里的行类型
 */
public class BaseItemEntity extends BaseEntity {

    public int getItemViewType() {
        return 0;
    }
}

/*
 * Scratch-purchase list response: buyConfig holds the main item and slave items, with current and
 * maximum slave counts.
 */
package com.almetor.footballapp.model;

import java.util.ArrayList;

/**
 * 刮奖列表返回
 */
public class PurchasingListResEntity extends BaseEntity {
    public BuyConfig buyConfig;
    public int maxSlaveCount;
    public int slaveCount;
    /**
     * 1 turns the scratch ticket checker on; 0 turns it off.
     */
    public int supportAgent;//刮奖检票员 1-表示开启，0-表示不开启

    public static class BuyConfig {
        public ArrayList<PurchasingItemEntity> slaveItems;
        public PurchasingItemEntity mainItem;
    }
}

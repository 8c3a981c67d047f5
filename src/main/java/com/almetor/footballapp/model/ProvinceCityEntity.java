package com.almetor.footballapp.model;

/**
 * 省市信息
 */
public class ProvinceCityEntity {
    /**
     * id : 59
     * province : 安徽省
     * city : 安庆市
     * expressPrice : 9
     */

    public int id;
    public String province;
    public String city;
    /**
     * expressPrice is an int, so it holds whole units only and no fractions.
     */
    public int expressPrice;
}

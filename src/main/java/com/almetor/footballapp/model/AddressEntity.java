package com.almetor.footballapp.model;

/**
 * 订单地址实体类
 */
public class AddressEntity {
    /**
     * id is a boxed Long, so it can be null when no id is set.
     */
    public Long id;//地址id
    public String code;// Y 邮政编码
    public String title;// N
    public String name;// Y 收件人
    public String address;// Y 地址
    public String city;// Y 城市
    public String province;// Y 省份
    public String phone;// N 手机号

}

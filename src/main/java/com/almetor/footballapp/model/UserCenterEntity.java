/*
 * User-center state holding login status, seat, card, id number, order total, membership details
 * and refresh flags.
 */
package com.almetor.footballapp.model;

public class UserCenterEntity extends BaseEntity {

    public boolean isLogin = false;
    public String seatNum ,cardNum ,idNum; //座位，卡号，身份证号
    public int orderSum; //订单总量
    public String userName ,userIconUrl;
    public int isOldVip; //旧会籍是否到期
    public String cardExpiryDate; // 新会籍-会籍时间
    public boolean isBind;
    public boolean isRefresh;
    public boolean isSuccess;
    /**
     * Hides the inherited BaseEntity.msg, so access through a BaseEntity reference reads the other
     * field.
     */
    public String msg;


}

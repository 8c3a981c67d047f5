package com.almetor.footballapp.model;

public class UserInfoEntity extends BaseEntity {
    public Long vipId;// ID
    public String expireTime; //到期时间
    public String vipCode; //会员编号
    public String vipPhone; //手机
    public String vipName; //会员昵称
    public String seatNum;//座位号
    public String seatArea; //区域
    /**
     * code is separate from the inherited ret, and success() checks only ret.
     */
    public int code;//0:登陆失败; 1:登陆成功后用户跳出，隐藏ScratchMain和赠送奖品
    public String message;//错误消息
    public String seatRow; //排
    public int score; // 积分数量
    public int  isOldVip; //1:旧会籍 2:新会籍
}

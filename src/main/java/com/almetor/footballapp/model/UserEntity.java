package com.almetor.footballapp.model;

/**
 * 用户实体
 */
public class UserEntity extends BaseItemEntity {
	public String vipCode;// 用户名
	/**
	 * Primitive long, so it is 0 until set and never null.
	 */
	public long vipId;// ID
	public String vipPhone;// 手机
	public String vipName; //会员名称
	public int state; // 0: 数据未发生改变 ，1: 数据发生改变
}

/*
 * Login response carrying the session token, the bind flag and the vip id.
 */
package com.almetor.footballapp.model;

public class LoginEntity extends BaseEntity {

	public String token;
	public int isBind; // 是否绑定
	public Long vipId;

}

/*
 * Stores login id, access token, login state, timestamp, bind status and user-info JSON in
 * preferences through SpUtils, each under its own key. Every method is synchronized on the class,
 * so a logout runs whole before another call can read the values. getUserInfo parses the stored
 * JSON each time it is called.
 */
package com.almetor.footballapp.utils;

import com.almetor.footballapp.model.UserInfoEntity;

/**
 * User Manager
 * <p/>
 * 1. 负责用户登录信息的更新、存储和读取
 * <p/>
 * 2. 负责用户信息设置和读取
 *
 */
public class UserManager {

    //用户的登陆名
    public synchronized static String getLoginId() {
        return SpUtils.getString("login_ID", "");
    }

    public synchronized static void setLoginId(String loginID) {
        SpUtils.putString("login_ID", loginID);
    }

    //获取用户Token
    public static synchronized String getAccessToken() {
        return SpUtils.getString("access_token", "");
    }

    public static synchronized int getLoginState() {
        // When no value is stored this returns 1, the same value logout writes.
        return SpUtils.getInt("user_is_login", 1);
    }

    public static synchronized void setLoginState(int loginState) {
        SpUtils.putInt("user_is_login", loginState);
    }

    public static synchronized void setUserTimestamp(Long userTimestamp) {
        // A null Long is unboxed here and throws NullPointerException.
        SpUtils.putLong("user_timestamp", userTimestamp);
    }

    //修改Token
    public static synchronized void setAccessToken(String accessToken) {
        SpUtils.putString("access_token", accessToken);
    }

    //获取用户的信息
    public static synchronized UserInfoEntity getUserInfo() {
        String json = SpUtils.getString("user_info", "");
        // An empty stored string, as after logout, makes GsonUtils return null, so callers must
        // handle a null user.
        return GsonUtils.fromJson(json, UserInfoEntity.class);
    }

    //修改用户的信息
    public static synchronized void setUserInfo(String json) {
        SpUtils.putString("user_info", json);

    }

    public static synchronized int getBindStatus() {
        return SpUtils.getInt("is_bind", 0);
    }

    public static synchronized void setBindStatus(int bindStatus) {
        SpUtils.putInt("is_bind", bindStatus);
    }

    /**
     * Each setter commits on its own, so the six keys are written one after another rather than in
     * a single batch.
     */
    public static synchronized void logout() {
        setLoginId("");
        setAccessToken("");
        setBindStatus(0);
        setLoginState(1);
        setUserTimestamp(0L);
        setUserInfo("");
    }

}

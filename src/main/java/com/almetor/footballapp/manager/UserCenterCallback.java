package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.UserCenterEntity;

/**
 * Delivers user centre results, plus login-required, order-count-changed and logout events.
 */
public interface UserCenterCallback extends ResultCallback<UserCenterEntity> {

    void onLoginRequired();

    void onCountChanged(int orderCount);

    void onLogout();

}

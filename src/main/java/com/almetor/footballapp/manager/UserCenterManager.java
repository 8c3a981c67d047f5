/*
 * Builds the user center state from login status, bind status and stored user info, and publishes
 * it to a UserCenterCallback as a UserCenterEntity. loadUserCenter gives the first state. After
 * that, login and page events from the event bus drive further publishes, because the constructor
 * registers the instance and cancel unregisters it. The refreshing flag is copied into every
 * published entity. setRefresh is what changes that flag, and it also asks LoginManager for fresh
 * user info. A separate call fetches the count of orders still to pay.
 */
package com.almetor.footballapp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.DateUtils;
import com.almetor.footballapp.utils.LogUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.OrderNumEntity;
import com.almetor.footballapp.model.UserCenterEntity;
import com.almetor.footballapp.model.UserInfoEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCenterManager extends BaseManager {

    private Context context;
    private UserCenterCallback view;

    /**
     * publishUserCenter stamps this value into the isRefresh field of every entity it publishes.
     */
    private boolean refreshing = false;
    private long lastLoginTime;

    private Call<OrderNumEntity> orderNumCall;

    public UserCenterManager(Context context, UserCenterCallback callback) {
        this.view = callback;
        this.context = context;
        this.lastLoginTime = 0;
        // Events can arrive as soon as construction ends, and they keep arriving until cancel
        // unregisters the instance.
        EventBus.register(this);
    }

    /**
     * Returns false and publishes nothing when UserManager holds no user info.
     */
    private boolean buildUserInfo() {
        boolean result = false;
        UserInfoEntity entity = UserManager.getUserInfo();
        if (entity != null) {
            UserCenterEntity center = new UserCenterEntity();
            center.isSuccess = true;
            center.isLogin = true;
            center.isBind = UserManager.getBindStatus() == 1;
            center.isRefresh = refreshing;
            // The seat text is set only when all three parts are non-empty. For example, area A,
            // row 3 and seat 12 give "A 区 3 排 12 座 ".
            if (!TextUtils.isEmpty(entity.seatArea) && !TextUtils.isEmpty(entity.seatRow) &&
                    !TextUtils.isEmpty(entity.seatNum)) {
                center.seatNum = entity.seatArea + " 区 " + entity.seatRow + " 排 " + entity.seatNum + " 座 ";
            }
            center.cardNum = String.valueOf(entity.vipPhone);
            if (!TextUtils.isEmpty(entity.expireTime)) {
                // expireTime is parsed as a long millisecond value. A non-numeric value throws
                // NumberFormatException from Long.valueOf.
                center.cardExpiryDate = DateUtils.formatDate("yyyy-MM-dd", Long.valueOf(entity.expireTime));
            }
            center.idNum = entity.vipCode;
            center.userName = entity.vipName;
            center.isOldVip = entity.isOldVip;
            publishUserCenter(center);
            result = true;
        }
        return result;
    }


    public void loadUserCenter() {
        // There are three outcomes. Logged in and bound publishes the stored info and then
        // refetches it. Logged in but unbound publishes isBind false. Logged out publishes isLogin
        // false.
        if (LoginManager.getInstance().isLoggedIn()) {
            if (UserManager.getBindStatus() == 1) {
                buildUserInfo();
                // Passing true marks the state as refreshing without calling view.onLoadStart. Later
                // publishes carry isRefresh true until a false arrives.
                setRefresh(true);
            } else {
                UserCenterEntity entity = new UserCenterEntity();
                entity.isSuccess = true;
                entity.isLogin = true;
                entity.isBind = false;
                publishUserCenter(entity);
            }
        } else {
            UserCenterEntity entity = new UserCenterEntity();
            entity.isSuccess = true;
            entity.isLogin = false;
            publishUserCenter(entity);
        }

    }

    private void publishUserCenter(UserCenterEntity entity) {
        // Overwrites any isRefresh the caller set, so the published field always matches the
        // current refreshing state.
        entity.isRefresh = refreshing;
        view.onResult(entity);
    }

    /**
     * Both values fetch user info with -1. Only false also calls view.onLoadStart.
     */
    public void setRefresh(boolean refresh) {
        refreshing = refresh;
        if (!refreshing) {
            view.onLoadStart();
        }
        LoginManager.getInstance().fetchUserInfo(context, -1);
    }

    public void fetchOrderNum() {
        Map<String, String> map = new HashMap<>();
        map.put("token", UserManager.getAccessToken());
        // Only a successful body changes the count. An unsuccessful body or a network failure
        // leaves the callback untouched.
        orderNumCall = RetrofitClient.createService(ApiService.class).getToPayOrderCount(map);
        orderNumCall.enqueue(new Callback<OrderNumEntity>() {
            @Override
            public void onResponse(Call<OrderNumEntity> call, Response<OrderNumEntity> response) {
                if (response != null) {
                    if (response.body() != null && response.body().success()) {
                        view.onCountChanged(response.body().count);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderNumEntity> call, Throwable t) {
            }
        });

    }

    @Override
    public void cancel() {
        // Cancels LoginManager's pending work, which setRefresh starts, and then the order count
        // call, before unregistering from the bus.
        LoginManager.getInstance().cancel();
        if (orderNumCall != null && !orderNumCall.isCanceled())
            orderNumCall.cancel();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onBind(PageStateEvent event) {
        if (event != null) {
            // Only state 1 acts. It calls setRefresh(false), which turns refreshing off, runs
            // onLoadStart and fetches user info again.
            switch (event.state) {
                case 1:
                    setRefresh(false);
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onLogin(LoginStateEvent event) {
        if (event != null) {
            switch (event.step) {
                case 6:
                    // Publishes the stored user info, or nothing at all if UserManager holds none.
                    lastLoginTime = System.currentTimeMillis();
                    buildUserInfo();
                    break;

                case 7:
                    // Published with isSuccess false and with no login or bind flags set.
                    UserCenterEntity entity = new UserCenterEntity();
                    entity.isSuccess = false;
                    publishUserCenter(entity);
                    break;

                case 8:
                    LogUtils.logDebug("UserCenterFragment", "STATE_TOKEN_EXPIRE");
                    // Cases 8 and 2 both reset lastLoginTime to 0 and differ only in which
                    // callback they call.
                    lastLoginTime = 0;
                    view.onLogout();
                    break;

                case 2:
                    lastLoginTime = 0;
                    view.onLoginRequired();
                    break;

                default:
                    break;
            }
        }
    }


}

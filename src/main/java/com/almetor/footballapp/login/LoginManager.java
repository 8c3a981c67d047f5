/*
 * Process-wide singleton that signs the user in and keeps the session stored in UserManager up to
 * date. A login request stores the token, bind status and mobile number, then hands the response
 * to loginWithEntity, which requests the user info with that token. A user-info success stores the
 * user as JSON and sets login state 0, which isLoggedIn reads. Outcomes go to the optional
 * LoginCallback and, as LoginStateEvents carrying the caller's request id and a step number, to
 * EventBus subscribers on the main thread.
 */
package com.almetor.footballapp.login;

import android.content.Context;
import android.text.TextUtils;

import com.almetor.footballapp.R;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.utils.crypto.RequestSigner;
import com.almetor.footballapp.manager.BaseManager;
import com.almetor.footballapp.model.LoginEntity;
import com.almetor.footballapp.model.UserInfoEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginManager extends BaseManager {

    public static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Created on first use by getInstance; loginCall and userInfoCall keep only the latest request
     * of each kind, and cancel acts on those.
     */
    private static LoginManager instance = null;
    private Call<LoginEntity> loginCall;
    private Call<UserInfoEntity> userInfoCall;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                // Checked again inside the class lock, so two first callers racing here cannot
                // both create an instance.
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logout(int requestId) {
        // Clears the stored session locally, with no server call, then posts step 2.
        UserManager.logout();

        postEvent(requestId, 2);
    }

    public void postEvent(int requestId, int step) {
        LoginStateEvent event = new LoginStateEvent();
        event.step = step;
        event.requestId = requestId;
        // EventBus posts through MainThreadBus, so this may be called from any thread.
        EventBus.post(event);
    }

    public void fetchUserInfo(Context context, int requestId) {
        fetchUserInfoWithCallback(context, requestId, null);
    }

    public void fetchUserInfoWithCallback(Context context, int requestId, LoginCallback callback) {
        // With no login entity, the token comes from the stored session, and only while isLoggedIn
        // is true.
        fetchUserInfoFromToken(context, requestId, null, callback);
    }

    public void loginWithEntity(Context context, int requestId, LoginEntity login,
                                LoginCallback callback) {
        // A missing entity or token fails at once with login_fail and posts no event.
        if (login == null || login.token == null) {
            if (callback != null) {
                callback.onFailure(context.getString(R.string.login_fail));
            }
            return;
        }

        if (login.success()) {
            fetchUserInfoFromToken(context, requestId, login, callback);

        } else {
            // An unsuccessful entity also reports login_fail to the callback only, with no event.
            if (callback != null) {
                callback.onFailure(context.getString(R.string.login_fail));
            }
        }
    }

    public void login(final Context context, final int requestId, final String mobile, String password,
                      final LoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("mobile", mobile);
        // The current time in milliseconds is added to the password and mobile, and the whole map
        // goes through RequestSigner.sign before sending.
        params.put("timestamp", "" + System.currentTimeMillis());
        ApiService service = RetrofitClient.createService(ApiService.class);
        loginCall = service.login(RequestSigner.sign(params));
        loginCall.enqueue(new Callback<LoginEntity>() {
            @Override
            public void onResponse(Call<LoginEntity> call, Response<LoginEntity>
                    response) {

                if (response != null && response.body() != null) {
                    // A body flagged unsuccessful, or one with no token, fails with the server's
                    // msg when present, else login_fail, and posts step 5.
                    if (!response.body().success() || TextUtils.isEmpty(response.body().token)) {

                        if (callback != null) {
                            if (!TextUtils.isEmpty(response.body().msg)) {
                                callback.onFailure(response.body().msg);
                            } else {
                                callback.onFailure(context.getString(R.string.login_fail));
                            }
                        }

                        postEvent(requestId, 5);

                    } else {

                        // The session fields are stored before the user-info request; login state
                        // 0 is written only after user info succeeds.
                        UserManager.setAccessToken(response.body().token);
                        UserManager.setBindStatus(response.body().isBind);
                        UserManager.setLoginId(mobile);
                        loginWithEntity(context, requestId, response.body(), callback);
                        // Step 4 is posted right after the user-info request is enqueued, so
                        // subscribers normally see it before the user-info outcome.
                        postEvent(requestId, 4);
                    }

                } else {
                    // A null response or body counts as a failed login: login_fail and step 5.
                    if (callback != null) {
                        callback.onFailure(context.getString(R.string.login_fail));
                    }
                    postEvent(requestId, 5);
                }
            }

            @Override
            public void onFailure(Call<LoginEntity> call, Throwable t) {
                if (callback != null) {
                    // Transport failures report net_not_available rather than the login message.
                    callback.onFailure(context.getString(R.string.net_not_available));
                }
                postEvent(requestId, 5);
            }
        });
    }

    public void logoutFromServer(int requestId) {
        // The same local logout as logout, but posted as step 8; the user-info flow calls it on
        // ret -1000.
        UserManager.logout();
        postEvent(requestId, 8);
    }

    /**
     * The given login's token wins. Otherwise the stored token is used only when isLoggedIn() is
     * true. An empty token posts step 7 and sends no request.
     */
    public void fetchUserInfoFromToken(final Context context, final int requestID, LoginEntity login,
                                       final LoginCallback callback) {

        String token = "";
        if (login != null && login.token != null) {
            token = login.token;
        } else if (isLoggedIn()) {
            token = UserManager.getAccessToken();
        }

        if (!TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            ApiService service = RetrofitClient.createService(ApiService.class);
            userInfoCall = service.getUserInfo(params);
            userInfoCall.enqueue(new Callback<UserInfoEntity>() {
                @Override
                public void onResponse(Call<UserInfoEntity> call, Response<UserInfoEntity>
                        response) {

                    if (response != null && response.body() != null) {

                        if (!response.body().success()) {

                            // In this branch the callback is not invoked; the caller learns of the
                            // outcome only through step 8.
                            if (response.body().ret == -1000) {
                                // ret -1000: the local session is dropped
                                logoutFromServer(requestID);

                            } else {
                                // Other failures report the server's msg or login_fail and post
                                // step 7.
                                if (callback != null) {
                                    if (!TextUtils.isEmpty(response.body().msg)) {
                                        callback.onFailure(response.body().msg);
                                    } else {
                                        callback.onFailure(context.getString(R.string.login_fail));
                                    }
                                }

                                postEvent(requestID, 7);
                            }

                        } else {

                            // The whole body is stored as JSON along with the time it was fetched;
                            // writing login state 0 makes isLoggedIn true afterwards.
                            UserManager.setUserInfo(GsonUtils.toJson(response.body()));
                            UserManager.setUserTimestamp(System.currentTimeMillis());
                            UserManager.setLoginState(0);

                            if (callback != null) {
                                callback.onSuccess();
                            }

                            // Step 6 is posted only after the callback has returned.
                            postEvent(requestID, 6);
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(context.getString(R.string.login_fail));
                        }
                        // A null response or body posts step 5 here, whereas the other user-info
                        // failures post 7.
                        postEvent(requestID, 5);
                    }
                }

                @Override
                public void onFailure(Call<UserInfoEntity> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(context.getString(R.string.net_not_available));
                    }
                    // Transport failure: net_not_available and step 7.
                    postEvent(requestID, 7);
                }
            });

        } else {
            if (callback != null) {
                callback.onFailure(context.getString(R.string.login_fail));
            }
            postEvent(requestID, 7);
        }
    }

    public boolean isLoggedIn() {
        // True only while the stored login state equals 0, the value written after a user-info
        // success.
        return UserManager.getLoginState() == 0;
    }

    @Override
    public void cancel() {
        // Only the latest request of each kind can be cancelled, because each new request
        // overwrites its field; requests already cancelled are skipped.
        if (loginCall != null && !loginCall.isCanceled()) {
            loginCall.cancel();
        }
        if (userInfoCall != null && !userInfoCall.isCanceled()) {
            userInfoCall.cancel();
        }
    }

    /**
     * Receives login and user-info outcomes; onFailure gets either the server's msg or the text of
     * a string resource.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure(String err);
    }
}

/*
 * Change-password screen. The submit button reads the three fields, checks the network, a
 * non-empty old and new password and a matching confirmation, then sends a signed request carrying
 * the stored access token. On success a dialog appears whose confirm button logs the user out
 * through LoginManager and closes the screen. On failure a toast shows the server message or a
 * generic error. The pending call is kept in request so onDestroy can cancel it.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.utils.crypto.RequestSigner;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码
 */
public class UpdatePswActivity extends BaseActivity implements View.OnClickListener {

    private ToolBarView toolBar;
    private EditText oldPswEditText;
    private EditText newPswEditText;
    private EditText surePswEditText;
    private TextView submitButton;

    private Context context;
    private Call<BaseEntity> request;

    /**
     * Copies of the field text taken on each submit and read only within submitPassword.
     */
    private String oldPsw;
    private String newPsw;
    private String surePsw;

    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdatePswActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_pwd);
        context = this;

        initToolBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes Retrofit report onFailure with isCanceled() true, which the callback
        // below uses to return early.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setCenterTitleTxt(getString(R.string.update_psw));
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }
        });
    }

    private void initViews() {
        oldPswEditText = (EditText) findViewById(R.id.old_psw_et);
        newPswEditText = (EditText) findViewById(R.id.new_psw_et);
        surePswEditText = (EditText) findViewById(R.id.sure_psw_et);
        submitButton = (TextView) findViewById(R.id.submit_bt);
        submitButton.setOnClickListener(this);
    }

    private void submitPassword() {
        oldPsw = oldPswEditText.getText().toString();
        newPsw = newPswEditText.getText().toString();
        surePsw = surePswEditText.getText().toString();

        // The network is checked before the fields, so with no connection the user sees the
        // network toast even if a field is empty.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, getString(R.string.net_error));
        } else {
            // Checks run in order and stop at the first failure, so an empty old password is
            // reported before an empty new one. For example, a new password "abc" with
            // confirmation "abd" fails the equality check, and so does an empty confirmation with
            // a non-empty new password.
            if (TextUtils.isEmpty(oldPsw)) {
                ToastUtils.showShortToast(context, "原密码为空");
            } else if (TextUtils.isEmpty(newPsw)) {
                ToastUtils.showShortToast(context, "新密码为空");
            } else if (!newPsw.equals(surePsw)) {
                ToastUtils.showShortToast(context, "两次密码输入不一致");
            } else {
                // Every callback path below calls hideLoading first, so the indicator never
                // outlives the request. Only a call cancelled by onDestroy returns at once.
                showLoading();
                // Request fields: token comes from UserManager, oPassword is the old password and
                // nPassword the new one.
                Map<String, String> map = new HashMap<>();
                map.put("token", UserManager.getAccessToken());
                map.put("oPassword", oldPsw);
                map.put("nPassword", newPsw);

                // The whole map, token included, passes through RequestSigner.sign before being
                // sent. request keeps the call so onDestroy can cancel it.
                request = RetrofitClient.createService(ApiService.class)
                        .updatePwd(RequestSigner.sign(map));
                request.enqueue(new Callback<BaseEntity>() {
                    @Override
                    public void onFailure(Call<BaseEntity> call, Throwable t) {
                        // cancelled by onDestroy: the screen is gone
                        if (call.isCanceled()) {
                            return;
                        }
                        hideLoading();
                        ToastUtils.showShortToast(context, getString(R.string.network_not_available));
                    }

                    @Override
                    public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                        hideLoading();

                        // A missing body is reported with the same generic failure text as an
                        // unsuccessful response that has no message.
                        if (response == null || response.body() == null) {
                            ToastUtils.showShortToast(context, getString(R.string.update_psw_fail));
                            return;
                        }

                        if (response.body().success()) {
                            // The confirmation uses only the negative button, labelled as confirm;
                            // onPositive does nothing.
                            DialogUtils.AlertParams alertParams = new DialogUtils.AlertParams();
                            alertParams.message = "密码修改成功";
                            alertParams.negativeText = "确认";

                            DialogUtils.showAlertDialogWithOptions(context, alertParams, false, new DialogUtils.AlertCallback() {
                                @Override
                                public void onPositive() {

                                }

                                @Override
                                public void onNegative() {
                                    // After a successful change the current session ends: the user
                                    // is logged out before the screen closes.
                                    LoginManager.getInstance().logout(-1);
                                    finish();
                                }
                            });
                        } else {
                            // The server's msg is shown when present; otherwise the generic
                            // update-failure string is shown.
                            if (!TextUtils.isEmpty(response.body().msg)) {
                                ToastUtils.showShortToast(context, response.body().msg);
                            } else {
                                ToastUtils.showShortToast(context, getString(R.string.update_psw_fail));
                            }
                        }

                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        // Only the submit button is registered with this listener.
        switch (v.getId()) {
            case R.id.submit_bt:
                submitPassword();
                break;

            default:
                break;
        }
    }
}

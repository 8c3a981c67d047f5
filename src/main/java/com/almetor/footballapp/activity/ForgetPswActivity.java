/*
 * Lets a user who forgot their password enter a mobile number, and asks the server whether an
 * account exists for it before moving on to the reset screen. Tapping the next button copies the
 * field into mobile. checkMobileExists then checks connectivity and the number format, shows the
 * loading indicator and sends the number to isUserExist. The reply either opens an alert for an
 * unknown number, hands the number to ForgetPswActivity2 and closes this screen, or shows a toast.
 * The pending call is kept in request so onDestroy can cancel it.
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
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.PhoneUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.model.CheckUserNameEntity;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Desciption : 确定用户名界面
 */
public class ForgetPswActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = ForgetPswActivity.class.getSimpleName();

    private ToolBarView toolBar;

    private Context mContext;
    private EditText phoneEditText;
    private TextView nextButton;

    private String mobile;

    /**
     * Holds the latest isUserExist call for onDestroy to cancel; each tap of the next button
     * replaces it with a new call.
     */
    private Call<CheckUserNameEntity> request;

    /**
     * The back arrow closes the screen; the centre and right toolbar callbacks do nothing.
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setCenterTitleTxt(getString(R.string.forget_psw));
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * No extras are passed; this screen works only from what the user types.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPswActivity.class);
        context.startActivity(intent);
    }



    private void initViews() {
        phoneEditText = (EditText) findViewById(R.id.find_name_et);
        nextButton = (TextView) findViewById(R.id.find_next_bt);
        nextButton.setOnClickListener(this);
    }


    /**
     * Reads the mobile field, so onClick must set it first. Each check that fails stops with a
     * toast before showLoading, so those paths leave no indicator to clear.
     */
    private void checkMobileExists() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShortToast(mContext, getString(R.string.net_error));
            return;
        }
        if (!PhoneUtils.isMobile(mobile)) {
            ToastUtils.showShortToast(mContext, getString(R.string.input_true_mobile));
            return;
        }
        showLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        request = RetrofitClient.createService(ApiService.class).isUserExist(params);
        request.enqueue(new Callback<CheckUserNameEntity>() {
            @Override
            public void onResponse(Call<CheckUserNameEntity> call, Response<CheckUserNameEntity> response) {
                hideLoading();
                // Retrofit gives a null body for non-2xx replies, and that case is reported like a
                // connection error rather than a server refusal.
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        // An isExist of 0 means no account; any other value, e.g. 1, counts as an
                        // existing account and moves on with the same number.
                        if (response.body().isExist == 0) {
                            DialogUtils.AlertParams params = new DialogUtils.AlertParams();
                            params.message = "您输入的手机号码未注册过天翼账号，请重新输入";
                            params.negativeText = "确认";
                            // Only negativeText is set, and its onNegative closes this screen, so
                            // confirming sends the user back rather than leaving them here to
                            // retype.
                            DialogUtils.showAlertDialog(mContext, params, new DialogUtils.AlertCallback() {
                                @Override
                                public void onPositive() {

                                }

                                @Override
                                public void onNegative() {
                                    finish();
                                }
                            });
                        } else {
                            ForgetPswActivity2.start(mContext, mobile);
                            finish();
                        }
                    } else {
                        // A server refusal shows the server's own msg when it has one, else a
                        // fixed fallback text.
                        if (!TextUtils.isEmpty(response.body().msg))
                            ToastUtils.showShortToast(mContext, response.body().msg);
                        else
                            ToastUtils.showShortToast(mContext, "找回密码失败");
                    }
                } else {
                    ToastUtils.showShortToast(mContext, getString(R.string.net_error));
                }
            }

            @Override
            public void onFailure(Call<CheckUserNameEntity> call, Throwable t) {
                // Both callbacks call hideLoading, so the indicator shown before enqueue is
                // cleared whatever the outcome.
                hideLoading();
                ToastUtils.showShortToast(mContext, getString(R.string.net_error));
            }
        });

    }





    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        switch (v.getId()) {
            case R.id.find_next_bt:
                // The field is read at tap time, so the number checked is whatever is on screen at
                // that moment.
                mobile = phoneEditText.getText().toString();
                checkMobileExists();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        mContext = ForgetPswActivity.this;
        initToolBar();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request is null if the user never tapped next, and a call that is already cancelled is
        // left alone.
        if (request != null && !request.isCanceled())
            request.cancel();
    }
}

/*
 * Second step of password recovery: with the mobile number passed in by start, the user requests
 * an SMS captcha, then submits that captcha with a new password typed twice. Tapping the send view
 * calls sendVerifyCode and starts a 60-second CountDownTimer that disables the view and shows the
 * seconds left. Tapping submit reads the fields and calls resetPassword, which validates them,
 * signs the parameters with RequestSigner and posts them to resetPwd. Success opens
 * CommonSuccessActivity and closes this screen; every failure shows a toast. Both calls and the
 * timer are kept in fields so onDestroy can stop them.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.crypto.RequestSigner;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description : 重设密码
 */
public class ForgetPswActivity2 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ForgetPswActivity2.class.getSimpleName();

    private ToolBarView toolBar;

    private Context mContext;
    private EditText captchaEditText, passwordEditText, confirmEditText;
    private TextView sendCodeTextView;
    private TextView captchaTextView;
    private TextView passwordErrorTextView;
    private TextView submitButton;
    /**
     * mobile comes from the intent in onCreate and then stays fixed; password and captcha are
     * copied from the fields on each submit tap.
     */
    private String mobile, password, captcha;

    /**
     * Holds the most recent captcha request, replaced on each send tap, for onDestroy to cancel.
     */
    private Call<BaseEntity> sendCodeCall;
    /**
     * Created anew on each send tap and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    private Call<BaseEntity> resetCall;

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
     * The number travels under key_mobile, the same key onCreate reads; a caller that leaves it
     * out leaves mobile null.
     */
    public static void start(Context context, String mobile) {
        Intent intent = new Intent(context, ForgetPswActivity2.class);
        intent.putExtra("key_mobile", mobile);
        context.startActivity(intent);
    }


    /**
     * Checks run in order: network, empty captcha, empty password, then a match with the confirm
     * field read straight from the view. The first failure returns before showLoading, so no
     * indicator needs clearing. The parameters shadow the fields of the same names; onClick passes
     * the fields in.
     */
    private void resetPassword(final String captcha, final String mobile, final String password) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShortToast(mContext, getString(R.string.net_error));
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showShortToast(mContext, "验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mContext, "密码不能为空");
            return;
        }
        // A mismatch shows the inline error line instead of a toast, e.g. "abc1" against "abc2"
        // keeps the form open with the error visible.
        if (!password.equals(confirmEditText.getText().toString())) {
            passwordErrorTextView.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE clears the error left by an earlier attempt while keeping its
        // space in the layout, so the form does not shift.
        passwordErrorTextView.setVisibility(View.INVISIBLE);
        showLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("captcha", captcha);
        params.put("mobile", mobile);
        params.put("password", password);
        // resetPwd receives whatever RequestSigner.sign returns for these three entries, not the
        // map itself.
        resetCall = RetrofitClient.createService(ApiService.class).resetPwd(RequestSigner.sign(params));
        resetCall.enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                hideLoading();
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        // On success the flow ends here: the result screen opens with the value 1
                        // and this screen closes.
                        CommonSuccessActivity.start(mContext, 1);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(response.body().msg))
                            ToastUtils.showShortToast(mContext, response.body().msg);
                        else
                            ToastUtils.showShortToast(mContext, getString(R.string.find_psw_fail));
                    }
                } else {
                    // Empty bodies and transport failures both fall back to the find_psw_fail
                    // text, since there is no server msg to show.
                    ToastUtils.showShortToast(mContext, getString(R.string.find_psw_fail));
                }

            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                hideLoading();
                ToastUtils.showShortToast(mContext, getString(R.string.find_psw_fail));
            }
        });
    }

    private void initViews() {
        captchaEditText = (EditText) findViewById(R.id.ems_verify_et);
        passwordEditText = (EditText) findViewById(R.id.find_password_et);
        confirmEditText = (EditText) findViewById(R.id.find_password_ok_et);
        sendCodeTextView = (TextView) findViewById(R.id.send_verify_tv);
        sendCodeTextView.setOnClickListener(this);
        captchaTextView = (TextView) findViewById(R.id.ems_verify_tv);
        passwordErrorTextView = (TextView) findViewById(R.id.password_verify_tv);
        submitButton = (TextView) findViewById(R.id.find_submit_bt);
        submitButton.setOnClickListener(this);
    }

    /**
     * Sends the number as given, with no loading indicator, as soon as the network is up. Only
     * toasts report the outcome, e.g. verify_send_success when the server accepts it.
     */
    public void sendVerifyCode(String tel_num) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShortToast(mContext, getString(R.string.net_error));
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", tel_num);
        sendCodeCall = RetrofitClient.createService(ApiService.class).getCaptcha(params);
        sendCodeCall.enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        ToastUtils.showShortToast(mContext, getString(R.string.verify_send_success));
                    } else {
                        if (!TextUtils.isEmpty(response.body().msg))
                            ToastUtils.showShortToast(mContext, response.body().msg);
                        else
                            ToastUtils.showShortToast(mContext, getString(R.string.net_error));
                    }
                } else {
                    ToastUtils.showShortToast(mContext, getString(R.string.net_error));
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                ToastUtils.showShortToast(mContext, getString(R.string.net_error));
            }
        });

    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        switch (v.getId()) {

            case R.id.send_verify_tv:
                // The request is only enqueued here; the countdown below starts at once, before
                // any reply arrives.
                sendVerifyCode(mobile);

                // 60000 ms in total with a 1000 ms tick. Each tick disables the view and shows the
                // whole seconds left by integer division, e.g. 42700 ms left shows 重新发送(42s), in
                // semi-transparent white.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // mContext is this activity, so the cast holds. onDestroy cancels the
                        // timer; these isFinishing checks cover the ticks before it.
                        if (((Activity) mContext).isFinishing()) return;
                        sendCodeTextView.setClickable(false);
                        sendCodeTextView.setText(String.format("重新发送(%ds)", millisUntilFinished / 1000));
                        sendCodeTextView.setTextColor(Color.parseColor("#99FFFFFF"));
                    }

                    @Override
                    public void onFinish() {
                        if (((Activity) mContext).isFinishing()) return;
                        // When the countdown ends the view is clickable again, in opaque white, so
                        // the user can ask for another code.
                        sendCodeTextView.setClickable(true);
                        sendCodeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                        sendCodeTextView.setText("重新发送");
                    }

                };
                timer.start();
                break;
            case R.id.find_submit_bt:
                // Fields are read at tap time; mobile is the value fixed in onCreate.
                captcha = captchaEditText.getText().toString();
                password = passwordEditText.getText().toString();
                resetPassword(captcha, mobile, password);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw_2);
        mContext = ForgetPswActivity2.this;

        // Read before any click can happen, since both sendVerifyCode and resetPassword send it.
        mobile = getIntent().getStringExtra("key_mobile");
        initToolBar();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the three is null until its first use, hence the null checks; stopping them
        // keeps replies and ticks from driving toasts, screens or views after destruction.
        if (sendCodeCall != null && !sendCodeCall.isCanceled())
            sendCodeCall.cancel();
        if (resetCall != null && !resetCall.isCanceled())
            resetCall.cancel();
        if (timer != null)
            timer.cancel();
    }
}

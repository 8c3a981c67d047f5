/*
 * Drives the second registration step for a number handed in by the first step. Tapping the send
 * view requests an SMS code and starts a 60-second countdown that disables the view and shows the
 * seconds left. Tapping submit first checks that the code and password are filled in and that the
 * password matches its confirmation. It then passes the three values through RequestSigner.sign
 * and sends the result to the register endpoint. A successful registration opens
 * CommonSuccessActivity and closes the page. Both calls and the timer are kept in fields so
 * onDestroy can stop them.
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
 * Second registration step. The mobile number comes from the "key_mobile" extra set by start.
 * This page sends an SMS code, then submits the code, the number and the password.
 */
public class RegActivity2 extends BaseActivity implements View.OnClickListener {

  private static final String TAG = RegActivity2.class.getSimpleName();
  private Context context;
  private ToolBarView toolbar;
  /**
   * Read once in onCreate; stays null when the extra is absent.
   */
  private String mobile = null;
  /**
   * captcha and password hold the last submitted values; submitRegistration also receives them as
   * arguments.
   */
  private String captcha = null;
  private String password = null;
  private TextView submitButton;
  private TextView sendVerifyView;
  private TextView verifyTipView;
  private EditText verifyCodeEdit;
  /**
   * Made visible when the two password entries differ, and hidden again once they match.
   */
  private TextView passwordTipView;
  private EditText passwordEdit;
  private EditText passwordConfirmEdit;
  private Call<BaseEntity> sendCall;
  private Call<BaseEntity> submitCall;
  /**
   * Kept so onDestroy can cancel it and stop its callbacks from touching the views.
   */
  private CountDownTimer timer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reg_2);
    context = RegActivity2.this;
    mobile = getIntent().getStringExtra("key_mobile");
    initToolbar();
    initViews();
  }

  @Override
  protected void onDestroy() {
    // Cancels both pending requests and the countdown so none of them keeps acting on this page
    // after it is destroyed.
    super.onDestroy();
    if (sendCall != null && !sendCall.isCanceled()) {
      sendCall.cancel();
    }
    if (submitCall != null && !submitCall.isCanceled()) {
      submitCall.cancel();
    }
    if (timer != null) {
      timer.cancel();
    }
  }

  private void initToolbar() {
    toolbar = (ToolBarView) findViewById(R.id.toolbar);
    toolbar.setLeftIvResource(R.mipmap.common_back);
    toolbar.setCenterTitleTxt(getString(R.string.fast_reg));
    toolbar.setClickListener(new ToolBarView.ToolBarListener() {
      @Override
      public void onLeftClick() {
        finish();
      }

      @Override
      public void onRightIconClick() {

      }

      @Override
      public void onRightTextClick() {
      }
    });
  }

  public static void start(Context context, String mobile) {
    Intent starter = new Intent(context, RegActivity2.class);
    starter.putExtra("key_mobile", mobile);
    context.startActivity(starter);
  }

  private void initViews() {
    verifyCodeEdit = (EditText) findViewById(R.id.ems_verify_et);
    passwordEdit = (EditText) findViewById(R.id.reg_password_et);
    passwordConfirmEdit = (EditText) findViewById(R.id.reg_password_ok_et);
    sendVerifyView = (TextView) findViewById(R.id.send_verify_tv);
    sendVerifyView.setOnClickListener(this);
    verifyTipView = (TextView) findViewById(R.id.ems_verify_tv);
    passwordTipView = (TextView) findViewById(R.id.password_verify_tv);
    submitButton = (TextView) findViewById(R.id.reg_submit_bt);
    submitButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    UiEventCollector.callOnClick(v);
    switch (v.getId()) {
      case R.id.send_verify_tv:
        // The code request and the countdown start together. The countdown runs even when
        // sendVerifyCode returns early for lack of network or its request fails, so the view stays
        // disabled for the full minute either way.
        sendVerifyCode(mobile);
        // 60000 ms in total, with a tick every 1000 ms. The label shows millisUntilFinished / 1000
        // with integer division, so 45300 ms left shows 45s.
        timer = new CountDownTimer(60000, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // onDestroy cancels the timer. This check stops a finishing page from having its views
            // updated before that.
            if (!((Activity) context).isFinishing()) {
              sendVerifyView.setClickable(false);
              sendVerifyView.setText(String.format("重新发送(%ds)", millisUntilFinished / 1000));
              // Semi-transparent white (alpha 0x99) marks the view as disabled while the countdown
              // runs.
              sendVerifyView.setTextColor(Color.parseColor("#99FFFFFF"));
            }
          }

          @Override
          public void onFinish() {
            if (!((Activity) context).isFinishing()) {
              // Restores clickability and opaque white so another code can be requested.
              sendVerifyView.setClickable(true);
              sendVerifyView.setTextColor(Color.parseColor("#FFFFFF"));
              sendVerifyView.setText("重新发送");
            }
          }
        }.start();
        break;
      case R.id.reg_submit_bt:
        // Only the code and password are read here; submitRegistration reads the confirmation
        // field itself for the match check.
        captcha = verifyCodeEdit.getText().toString();
        password = passwordEdit.getText().toString();
        submitRegistration(captcha, mobile, password);
        break;
    }
  }

  //发送验证码
  public void sendVerifyCode(final String mobile) {
    // Unlike submit, sending shows no loading state, so a failure only surfaces as a toast.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showShortToast(context, getString(R.string.net_error));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("mobile", mobile);
      ApiService apiService = RetrofitClient.createService(ApiService.class);
      sendCall = apiService.getCaptcha(params);
      sendCall.enqueue(new Callback<BaseEntity>() {
        @Override
        public void onFailure(Call<BaseEntity> call, Throwable t) {
          ToastUtils.showShortToast(context, getString(R.string.net_error));
        }

        @Override
        public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
          if (response == null || response.body() == null) {
            ToastUtils.showShortToast(context, getString(R.string.net_error));
            return;
          }
          if (response.body().success()) {
            ToastUtils.showShortToast(context, getString(R.string.verify_send_success));
          } else {
            if (!TextUtils.isEmpty(response.body().msg)) {
              ToastUtils.showShortToast(context, response.body().msg);
            } else {
              ToastUtils.showShortToast(context, getString(R.string.net_error));
            }
          }
        }
      });
    }
  }

  private void submitRegistration(final String captcha, final String mobile, final String password) {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showShortToast(context, getString(R.string.net_error));
    } else {
      // 验证码为空
      if (TextUtils.isEmpty(captcha)) {
        ToastUtils.showShortToast(context, "验证码不能为空");
        return;
      }
      // 密码为空
      if (TextUtils.isEmpty(password)) {
        ToastUtils.showShortToast(context, "密码不能为空");
        return;
      }
      // 两次密码不一致
      if (!password.equals(passwordConfirmEdit.getText().toString())) {
        passwordTipView.setVisibility(View.VISIBLE);
        return;
      } else {
        // INVISIBLE keeps the tip's space in the layout, so the form does not shift when the tip
        // toggles.
        passwordTipView.setVisibility(View.INVISIBLE);
      }
      showLoading();
      Map<String, String> params = new HashMap<>();
      params.put("captcha", captcha);
      params.put("mobile", mobile);
      params.put("password", password);
      ApiService apiService = RetrofitClient.createService(ApiService.class);
      // The plain map goes through RequestSigner.sign, and its result is what the register call
      // sends.
      submitCall = apiService.register(RequestSigner.sign(params));
      submitCall.enqueue(new Callback<BaseEntity>() {
        @Override
        public void onFailure(Call<BaseEntity> call, Throwable t) {
          hideLoading();
          ToastUtils.showShortToast(context, getString(R.string.net_error));
        }

        @Override
        public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
          hideLoading();
          if (response == null || response.body() == null) {
            ToastUtils.showShortToast(context, getString(R.string.net_error));
            return;
          }
          if (response.body().success()) {
            // 注册成功，跳转到成功页面。
            CommonSuccessActivity.start(context, 0);
            finish();
          } else {
            // The server's msg is shown if present; otherwise the generic network-error string is
            // shown.
            if (!TextUtils.isEmpty(response.body().msg)) {
              ToastUtils.showShortToast(context, response.body().msg);
            } else {
              ToastUtils.showShortToast(context, getString(R.string.net_error));
            }
          }
        }
      });
    }
  }
}

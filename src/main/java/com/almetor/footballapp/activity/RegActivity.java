/*
 * First registration step: the user types a mobile number, and tapping Next checks the network and
 * the number's format before asking the server whether that number already has an account. The
 * answer arrives asynchronously and decides what happens next. An existing account gets an alert
 * whose confirm button closes the page. A new number opens RegActivity2 with the number and closes
 * this page. A failed check shows the server's message or a fallback toast. The pending request is
 * kept in checkCall so onDestroy can cancel it.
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

public class RegActivity extends BaseActivity implements View.OnClickListener {
  private final static String TAG = RegActivity.class.getSimpleName();
  private Context context;
  private ToolBarView toolbar;
  private TextView nextButton;
  private EditText regNameEdit;
  /**
   * Holds the in-flight existence check so onDestroy can cancel it; each tap that passes
   * validation replaces it.
   */
  private Call<CheckUserNameEntity> checkCall;
  /**
   * Set from the text field on each tap. The format check in checkMobileRegistered reads this
   * field rather than its parameter, and both hold the same text.
   */
  private String mobile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reg);
    context = RegActivity.this;
    initToolbar();
    initViews();
  }

  private void initToolbar() {
    toolbar = (ToolBarView) findViewById(R.id.toolbar);
    toolbar.setLeftIvResource(R.mipmap.common_back);
    toolbar.setCenterTitleTxt(getString(R.string.fast_reg));
    // Only the left icon acts, and it closes the page; the right-side callbacks do nothing.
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

  /**
   * Starts the page with no extras, unlike RegActivity2.start, which must carry the number.
   */
  public static void start(Context context) {
    Intent starter = new Intent(context, RegActivity.class);
    context.startActivity(starter);
  }

  private void initViews() {
    regNameEdit = (EditText) findViewById(R.id.reg_name_et);
    nextButton = (TextView) findViewById(R.id.reg_next_bt);
    nextButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    UiEventCollector.callOnClick(v);
    switch (v.getId()) {
      case R.id.reg_next_bt:
        mobile = regNameEdit.getText().toString();
        checkMobileRegistered(mobile);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling the pending check keeps its success branch from opening a dialog or the next page
    // for a destroyed activity.
    if (checkCall != null && !checkCall.isCanceled()) {
      checkCall.cancel();
    }
  }

  /*-------------------------------------  网络请求  -------------------------------*/

  private void checkMobileRegistered(final String mobile) {
    // With no network, only a toast appears: no loading state is shown and no request is made.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showShortToast(context, getString(R.string.net_error));
    } else {
      // 格式不对
      if (!PhoneUtils.isMobile(this.mobile)) {
        ToastUtils.showShortToast(context, getString(R.string.input_true_mobile));
        return;
      }
      // showLoading runs only after validation passes. Both callbacks call hideLoading first, so
      // every request that shows the loading state also hides it.
      showLoading();
      // The request map carries only the number, under the key "mobile".
      Map<String, String> params = new HashMap<>();
      params.put("mobile", mobile);
      ApiService apiService = RetrofitClient.createService(ApiService.class);
      checkCall = apiService.isUserExist(params);
      checkCall.enqueue(new Callback<CheckUserNameEntity>() {
        @Override
        public void onFailure(Call<CheckUserNameEntity> call, Throwable t) {
          hideLoading();
          ToastUtils.showShortToast(context, getString(R.string.net_error));
        }

        @Override
        public void onResponse(Call<CheckUserNameEntity> call, Response<CheckUserNameEntity> response) {
          hideLoading();
          // A missing response or body is treated the same as a network failure.
          if (response == null || response.body() == null) {
            ToastUtils.showShortToast(context, getString(R.string.net_error));
            return;
          }
          if (response.body().success()) {
            //检测成功，已存在(1),弹框提示，点击【确认】后关闭当前页
            if (response.body().isExist == 1) {
              // The alert has only a positive button, so onNegative stays empty and only
              // confirming closes the page.
              DialogUtils.AlertParams alertParams = new DialogUtils.AlertParams();
              alertParams.title = "提示";
              alertParams.message = "您已注册过天翼账号，账号已存在，请直接登录";
              alertParams.positiveText = "确认";
              DialogUtils.showAlertDialog(context, alertParams, new DialogUtils.AlertCallback() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive() {
                  finish();
                }
              });
            } else {
              //跳转到第二注册页面，输入验证码、密码等信息
              RegActivity2.start(context, mobile);
              // Finishing after starting RegActivity2 drops this step from the back stack, so Back
              // from the second step does not return here.
              finish();
            }
          } else {
            // A failed check shows the server's msg, or a generic registration-failed toast when
            // msg is null or empty.
            if (!TextUtils.isEmpty(response.body().msg)) {
              ToastUtils.showShortToast(context, response.body().msg);
            } else {
              ToastUtils.showShortToast(context, "注册失败");
            }
          }
        }
      });
    }
  }

}

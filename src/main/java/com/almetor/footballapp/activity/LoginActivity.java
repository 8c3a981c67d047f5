/*
 * Signs the user in with a mobile number and password, then closes. The caller's page flag, read
 * from the intent in initFields, doubles as the login type. doLogin checks connectivity, number
 * format and a non-empty password, shows the loading indicator and hands the credentials to the
 * shared LoginManager. Success shows a toast and passes the flag to LoginManager.postEvent before
 * finishing; failure logs out through UserManager and explains the error in a dialog. The screen
 * also links to registration and password recovery, and is registered with EventBus while attached
 * to a window.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.PhoneUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.widget.ToolBarView;

/**
 * 账号密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ToolBarView toolBar;

    private ImageView userIconView;
    private TextView registerTextView;
    private TextView forgetPswTextView, loginButton;

    private EditText userNameEditText, passwordEditText;

    private LoginManager loginManager;

    /**
     * Set to -1 when the caller passed no key_page_flag extra.
     */
    private int pageFlag;
    private String userName, password;

    /**
     * Runs first in onCreate: doLogin and the callbacks rely on context and loginManager being
     * set.
     */
    private void initFields() {
        context = this;
        pageFlag = getIntent().getIntExtra("key_page_flag", -1);
        loginManager = LoginManager.getInstance();
    }

    /**
     * 登录成功的时候调用
     *
     * @param pageFlag 登录成功之后要跳转去的页面
     * @param message  要提示的信息
     */
    private void onLoginSucceeded(int pageFlag, String message) {
        // hideLoading here clears the indicator opened in doLogin before the screen closes.
        ToastUtils.showShortToast(context, message);
        hideLoading();
        loginManager.postEvent(pageFlag, 1);
        finish();
    }


    /**
     * 跳转
     *
     * @param context
     * @param pageFlag
     */
    public static void start(Context context, int pageFlag) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("key_page_flag", pageFlag);
        context.startActivity(intent);
    }


    /**
     * 登录展示提示
     *
     * @param msg
     */
    private void showLoginTip(String msg) {
        // UserManager.logout runs on every failed attempt, before the dialog is built.
        hideLoading();
        UserManager.logout();
        DialogUtils.AlertParams params = new DialogUtils.AlertParams();
        params.title = "提示";
        // The failure message is put in front of a fixed explanation, e.g. msg "密码错误" gives
        // "密码错误，本系统使用天翼帐号体系,...".
        params.message = msg + "，本系统使用天翼帐号体系,请确认帐号密码后登录";
        params.negativeText = "好的";
        DialogUtils.showAlertDialog(context, params,null);
    }

    /**
     * 加载标题
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setCenterTitleTxt(getString(R.string.login));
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


    private void initViews() {
        userIconView = (ImageView) findViewById(R.id.user_icon_iv);
        userIconView.setOnClickListener(this);
        loginButton = (TextView) findViewById(R.id.login_bt);
        loginButton.setOnClickListener(this);
        registerTextView = (TextView) findViewById(R.id.reg_tv);
        registerTextView.setOnClickListener(this);
        forgetPswTextView = (TextView) findViewById(R.id.forget_psw_tv);
        forgetPswTextView.setOnClickListener(this);
        userNameEditText = (EditText) findViewById(R.id.user_name_et);
        passwordEditText = (EditText) findViewById(R.id.user_password_et);
    }

    /**
     * @param loginType 根据登录的不同类型
     * @param userName  用户名
     * @param password  密码
     */
    public void doLogin(final int loginType, String userName, String password) {
        // Public, but it reads context and loginManager, so it only works after onCreate. Each
        // failed check returns before showLoading; after that, only the LoginManager callbacks
        // clear the indicator, through onLoginSucceeded or showLoginTip.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, context.getString(R.string.net_not_available));
            return;
        }
        if (!PhoneUtils.isMobile(userName)) {
            ToastUtils.showShortToast(context, context.getString(R.string.input_true_mobile));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(context, context.getString(R.string.password_id_empty));
            return;
        }
        // From here the indicator stays up until one of the LoginManager callbacks below runs.
        showLoading();
        //进行数据请求
        loginManager.login(context, loginType, userName, password, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // 登录成功之后调转页面
                onLoginSucceeded(loginType, getString(R.string.login_success));
            }

            @Override
            public void onFailure(String msg) {
                showLoginTip(msg);
            }

        });
    }


    @Subscribe
    public void login(LoginStateEvent event) {

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attach and detach rather than create and destroy;
        // onDetachedFromWindow undoes it.
        EventBus.register(this);
    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        switch (v.getId()) {
            case R.id.login_bt:
                // Fields are read at tap time; with no extra given, pageFlag -1 is passed on as
                // the login type.
                userName = userNameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                doLogin(pageFlag, userName, password);
                break;
            case R.id.reg_tv:
                // The registration and recovery screens open on top, and this one stays in the
                // back stack.
                RegActivity.start(this);
                break;
            case R.id.forget_psw_tv:
                ForgetPswActivity.start(this);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //初始化变量
        initFields();
        //初始化toolBar
        initToolBar();
        //初始化view
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loginManager is the shared instance from LoginManager.getInstance, taken in initFields.
        loginManager.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }


}

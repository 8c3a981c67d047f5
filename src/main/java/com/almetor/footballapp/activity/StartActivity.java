/*
 * Launch screen that starts a StrategyManager with itself as the RefreshCallback and tells
 * PushHelper the app has started. It also logs the user out when the stored last-open time lies
 * more than a week before now, where a week is 604800000 ms (7 × 24 × 3600 × 1000). When the
 * manager calls onRefresh, the main screen opens and this one finishes. onDestroy cancels the
 * manager.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.os.Bundle;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.LogUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.TimeUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.utils.push.PushHelper;
import com.almetor.footballapp.manager.RefreshCallback;
import com.almetor.footballapp.manager.StrategyManager;
import com.almetor.footballapp.model.BaseEntity;

public class StartActivity extends BaseActivity implements RefreshCallback {

    private static final String TAG = StartActivity.class.getSimpleName();

    private Context context;

    private StrategyManager presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actvity_start);
        // init must run first, because createPresenter is where context is set; PushHelper would
        // otherwise receive null.
        init();

        PushHelper.notifyAppStart(context);

        checkWeekExpiry();
    }

    /**
     * 距上次打开应用超过一周则退出登录
     */
    private void checkWeekExpiry() {

        // When no open time has been stored yet, Long.MAX_VALUE is passed on as the last open
        // time.
        long lastOpenTime = SpUtils.getLong("key_open_app_time", Long.MAX_VALUE);
        long currentTime = System.currentTimeMillis();

        LogUtils.logDebug(TAG, "--" + "登录过期" + TimeUtils.isTimeoutExceeded(lastOpenTime, currentTime, 604800000L));
        if (TimeUtils.isTimeoutExceeded(lastOpenTime, currentTime, 604800000L)) {
            UserManager.logout();
        }
        // Written only after the check, so each launch is compared with the previous launch's time
        // rather than its own.
        SpUtils.putLong("key_open_app_time", currentTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is created in onCreate through init, so it is set by the time the activity is
        // destroyed.
        presenter.cancel();
    }

    private void init() {
        createPresenter();

        loadData();
    }

    private void loadData() {
        presenter.start();
    }

    private void createPresenter() {
        context = this;
        presenter = new StrategyManager(context, this);
    }

    private void openMainActivity() {
        MainActivity.start(StartActivity.this);
        finish();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onResult(BaseEntity baseEntity) {

    }

    @Override
    public void onRefresh() {
        openMainActivity();
    }
}

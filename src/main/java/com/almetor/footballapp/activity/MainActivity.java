/*
 * Hosts the four main tabs in a ViewPager, tied to a bottom tab bar and a title bar. A tab tap
 * calls setCurrentItem, and the pager's onPageSelected then updates currentTab, the title and the
 * right-hand button through selectTab and moves the bottom bar highlight. A ReloadEvent from
 * EventBus can select a page the same way. onCreate builds the MenuManager and views, starts
 * menuManager.load, and runs an update check only when the network is up; onDestroy cancels both
 * managers. The back key needs two presses within three seconds to leave, and the second press
 * kills the process.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.cn21.ued.apm.util.UEDAgent;
import com.almetor.footballapp.R;
import com.almetor.footballapp.adapter.MainPagerAdapter;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.ReloadEvent;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.manager.MenuManager;
import com.almetor.footballapp.manager.ObjectCallback;
import com.almetor.footballapp.manager.UpdateManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.widget.MainBottomView;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, ObjectCallback, MainBottomView.OnTabClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private MenuManager menuManager;


    private Context mContext;
    private ViewPager viewPager;
    private MainBottomView bottomView;
    //更新 管理
    private UpdateManager updateManager;
    /**
     * Index of the shown page, set only by selectTab; the right-hand button's listener reads it to
     * decide what a tap does.
     */
    private int currentTab;
    private TextView titleTextView;
    private TextView rightTextView;

    /**
     * Called from onPageSelected and not for the first layout, which is why initTitleBar and
     * initBottomBar set up the tab-0 state themselves. Only tab 3 shows the right button, labelled
     * setting, and records a personalCenter_click event with UEDAgent.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        switch (tab) {
            case 0:
                titleTextView.setText(getString(R.string.main_news));
                titleTextView.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.GONE);
                break;
            case 1:
                titleTextView.setText(getString(R.string.main_official));
                titleTextView.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.GONE);
                break;
            case 2:
                titleTextView.setText(getString(R.string.main_online_ticket));
                rightTextView.setVisibility(View.GONE);
                break;
            case 3:
                UEDAgent.trackCustomKVEvent(this, "personalCenter_click", null);
                titleTextView.setText(getString(R.string.main_user_center));
                rightTextView.setText(getString(R.string.setting));
                rightTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
     * such as an application context; an Activity context starts it in the current task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void updateBottomPosition(int index) {
        bottomView.setCurPosition(index);
    }

    private void initComponents() {
        initManagers();
        initViews();
    }


    private void initManagers() {
        mContext = this;
        // 初始化manager
        menuManager = new MenuManager(mContext, this);
    }

    private void initViews() {
        initTitleBar();
        initBottomBar();
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 keeps up to three pages on each side of the current one in place; with four
        // pages that is all of them from any position.
        viewPager.setOffscreenPageLimit(3);
    }

    private void initTitleBar() {
        titleTextView = (TextView) findViewById(R.id.main_top_title);
        titleTextView.setText(getString(R.string.main_news));
        rightTextView = (TextView) findViewById(R.id.main_top_right);
        rightTextView.setVisibility(View.GONE);
        // Taps are routed by currentTab; only the user centre tab (3) does anything, opening
        // SettingActivity.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiEventCollector.callOnClick(v);
                switch (currentTab) {
                    case 3:
                        // 点击右侧的设置按钮
                        SettingActivity.start(mContext, 0);
                        break;
                }
            }
        });
    }

    private void initBottomBar() {
        bottomView = (MainBottomView) findViewById(R.id.main_bottom);
        bottomView.setOnMainBottomTabClickListener(this);
        // The pager starts on page 0 without calling onPageSelected, so the bar is set to match
        // here.
        bottomView.setCurPosition(0);
    }

    @Override
    public void onLoadStart() {
    }


    @Override
    public void onTabClick(int fromId, int tabId) {
        // Only the pager is moved here; the title and bottom bar follow through onPageSelected, so
        // taps and swipes take one path.
        viewPager.setCurrentItem(tabId);
    }

    @Override
    public void onResult(BaseEntity baseEntity) {

    }


    // 处理返回键按下的逻辑
    private long lastBackTime = 0;
    private int backPressCount = 0;

    /**
     * lastBackTime is set only on the first press of a pair. Example: presses at 0 ms and 2000 ms
     * give counts 1 and 2 and the app exits; if the second press comes at 5000 ms, more than 3000
     * ms later, the count resets and it counts as a new first press with a fresh toast.
     */
    public void handleBackPress() {
        long current = System.currentTimeMillis();
        if (current - lastBackTime > 3000) {
            backPressCount = 0;
        }
        backPressCount++;
        if (backPressCount == 1) {
            lastBackTime = System.currentTimeMillis();
            ToastUtils.showShortToast(this, getResources().getString(R.string.main_exit));
        } else if (backPressCount == 2) {
            finish();
            // killProcess ends the whole app process right after finish, not just this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initComponents();
        // This must come after initComponents, because menuManager is created in initManagers.
        menuManager.load();
        // With no connection no UpdateManager is created, so updateManager stays null and
        // onDestroy skips it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            //检测更新
            updateManager = new UpdateManager(this);
            updateManager.checkUpdate(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // menuManager is always created in onCreate, so unlike updateManager it needs no null
        // check.
        menuManager.cancel();
        if (updateManager != null)
            updateManager.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        updateBottomPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe
    public void onViewPagerSelect(ReloadEvent event) {
        if (event != null && viewPager != null) {
            // Any of the four tabs can be selected, the user centre (3) included: the browser's
            // openPage("2") asks for it. Negative values pass this check, and ViewPager clamps them
            // to 0.
            if (event.position < 4) {
                viewPager.setCurrentItem(event.position);
            }
        }

    }
}

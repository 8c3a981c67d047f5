/*
 * Shows a single success screen whose title, message and button action depend on the from_page
 * extra (0, 1 or 2). onCreate reads the extras before initToolBar and initViews, because initViews
 * sets the toolbar title and uses message. applyFromPageAction then applies the side effects of
 * case 2: it stores the bind status and posts a PageStateEvent.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.widget.ToolBarView;

public class CommonSuccessActivity extends BaseActivity {
    private static final String logTag = CommonSuccessActivity.class.getSimpleName();
    private Context activityContext;

    /**
     * Passes an empty message, which is used only in the text for case 2.
     */
    public static void start(Context context, int type) {
        startWithMessage(context, "", type);
    }

    public static void startWithMessage(Context context, String message, int type) {
        Intent intent = new Intent(context, CommonSuccessActivity.class);
        intent.putExtra("key_msg", message);
        intent.putExtra("from_page", type);
        context.startActivity(intent);
    }
    private String message;
    private int fromPage;

    private ToolBarView toolBar;
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightTextClick() {

            }

            @Override
            public void onRightIconClick() {

            }
        });

    }
    private TextView messageView;
    private TextView submitButton;
    private void initViews() {
        messageView = (TextView) findViewById(R.id.show_tv);
        submitButton = (TextView) findViewById(R.id.submit_bt);
        // Cases 0 and 1 set a title and a fixed text, and their button just closes the screen. Any
        // other value keeps the layout's own text, and the button has no click handler.
        switch (this.fromPage) {
            case 0: {
                toolBar.setCenterTitleTxt(getString(R.string.fast_reg));
                messageView.setText("注册成功，请登录");
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiEventCollector.callOnClick(view);
                        finish();
                    }
                });
            }
            break;
            case 1: {
                toolBar.setCenterTitleTxt(getString(R.string.forget_psw));
                messageView.setText("密码已重置，请用新密码登录");
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiEventCollector.callOnClick(view);
                        finish();
                    }
                });
            }
            break;
            case 2: {
                toolBar.setCenterTitleTxt(getString(R.string.authId));
                // The message extra is placed after the login id in the sentence. When the screen
                // was opened through start(), it is empty.
                String showMessage = "您的帐号" + UserManager.getLoginId()
                        + "已完成认证，成功绑定证件"
                        + message
                        + "，可用于购买2017赛季会员卡（套票）。";
                messageView.setText(showMessage);
                submitButton.setText("去购买示例俱乐部会员卡（套票）");
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiEventCollector.callOnClick(view);
                        // The ticket screen is started before this screen finishes, so it takes
                        // this screen's place.
                        SessionTicketActivity.start(activityContext);
                        finish();
                    }
                });
            }
            break;
        }
    }


    /**
     * Only for value 2, stores bind status 1 and posts a PageStateEvent with state 1 for other
     * screens to act on. Because this runs in every onCreate, a recreated activity posts the event
     * again.
     */
    private void applyFromPageAction() {
        switch (this.fromPage) {
            case 2: {
                UserManager.setBindStatus(1);
                PageStateEvent pageStateEvent =  new PageStateEvent();
                pageStateEvent.state = 1;
                EventBus.post(pageStateEvent);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_success);
        activityContext = this;
        message = getIntent().getStringExtra("key_msg");
        fromPage = getIntent().getIntExtra("from_page", 0);
        initToolBar();
        initViews();
        applyFromPageAction();
    }
}

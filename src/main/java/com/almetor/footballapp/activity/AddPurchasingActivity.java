/*
 * Collects a member name, a member code and an ID number, and submits them through
 * PurchasingManager. The manager reports back through the EntityCallback methods onLoadStart and
 * onResult. The submit button stays disabled until all three fields hold text, and InputWatcher
 * re-checks this after every edit and also caps the ID field at 18 characters. A successful
 * response sets result code 1 and closes the screen, while response code -1000 triggers a server
 * logout. While the activity is attached to the window it is registered on the Otto EventBus, and
 * page and login events switch the page state shown by CommonStateView.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.utils.AppUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.manager.EntityCallback;
import com.almetor.footballapp.manager.PurchasingManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;

public class AddPurchasingActivity extends BaseActivity implements View.OnClickListener, EntityCallback {

    private View rootView;
    private ToolBarView toolBar;
    private EditText vipCodeEt, vipNameEt, idCodeEt;
    private TextView commitBtn;
    private CommonStateView stateView;
    private Context context;
    private PurchasingManager presenter;

    /**
     * From an Activity, the screen is started for a result with the given request code. From any
     * other Context there is no way to receive a result, so requestCode is ignored and
     * FLAG_ACTIVITY_NEW_TASK is added, which Android requires when starting an activity outside an
     * activity context.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, AddPurchasingActivity.class);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only the success path sets a result, code 1 with an empty Intent. The back button and
     * failures finish without setting one, so the caller receives the default RESULT_CANCELED.
     */
    private void finishWithResult(boolean isSuccess) {
        if (isSuccess) {
            setResult(1, new Intent());
        }
        finish();
    }

    private void initViews() {
        // initPresenter runs first so that context and presenter exist before any listener
        // attached in initEditViews can fire.
        initPresenter();
        initEditViews();
    }


    private void initEditViews() {
        rootView = findViewById(R.id.add_purchasing_root);
        initToolBar();
        vipNameEt = (EditText) findViewById(R.id.add_purchasing_vip_name_ed);
        vipCodeEt = (EditText) findViewById(R.id.add_purchasing_vip_code_ed);
        idCodeEt = (EditText) findViewById(R.id.add_purchasing_id_code_ed);
        commitBtn = (TextView) findViewById(R.id.add_purchasing_commit_btn);

        rootView.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        // The button starts disabled, and refreshSubmitEnabled turns it on once every field has
        // text.
        commitBtn.setEnabled(false);

        vipCodeEt.addTextChangedListener(new InputWatcher(R.id.add_purchasing_vip_code_ed));
        vipNameEt.addTextChangedListener(new InputWatcher(R.id.add_purchasing_vip_name_ed));
        idCodeEt.addTextChangedListener(new InputWatcher(R.id.add_purchasing_id_code_ed));

        stateView = (CommonStateView) findViewById(R.id.add_purchasing_state_view);
        // Starts in page state 0, the same state that onBind sets for PageStateEvent state 1 and
        // that onLogin sets for step 6 when the bind status is not 0.
        stateView.setPageState(0);
    }


    private void initPresenter() {
        context = this;
        presenter = new PurchasingManager(context, this);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.add_purchasing_header);
        toolBar.setCenterTitleTxt(getString(R.string.add_purchasing_title));

        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishWithResult(false);
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
    }

    /**
     * When no network is available, a toast is shown and nothing is sent. Otherwise a null
     * Editable becomes an empty string, and the outcome arrives later through onLoadStart and
     * onResult.
     */
    private void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(this, getString(R.string.net_not_available));
        } else {
            Editable name = vipNameEt.getText();
            Editable code = vipCodeEt.getText();
            Editable id = idCodeEt.getText();
            String strName = name != null ? name.toString() : "";
            String strCode = code != null ? code.toString() : "";
            String strId = id != null ? id.toString() : "";

            presenter.submitVipInfo(strName, strCode, strId);
        }
    }

    /**
     * Enables the button only when all three lengths are above zero. For example, name "A", code
     * "" and id "1" give codeLen 0, so the button is disabled.
     */
    private void refreshSubmitEnabled() {
        Editable name = vipNameEt.getText();
        Editable code = vipCodeEt.getText();
        Editable id = idCodeEt.getText();

        int nameLen = name != null ? name.length() : 0;
        int codeLen = code != null ? code.length() : 0;
        int idlen = id != null ? id.length() : 0;

        if (codeLen > 0 && nameLen > 0 && idlen > 0) {
            commitBtn.setEnabled(true);
        } else {
            commitBtn.setEnabled(false);
        }
    }

    @Override
    public void onLoadStart() {
        // The isFinishing check skips UI work when a callback arrives after the screen has started
        // closing, for instance after finishWithResult.
        if (!isFinishing()) {
            showLoading();
        }
    }

    @Override
    public void onResult(BaseEntity rsp) {
        if (!isFinishing()) {
            hideLoading();
            if (rsp == null) {
                ToastUtils.showShortToast(this, getString(R.string.add_purchasing_add_error));
            } else if (rsp.success()) {
                ToastUtils.showShortToast(this, getString(R.string.add_purchasing_add_success));
                finishWithResult(true);
            } else if (rsp.ret == -1000){
                LoginManager.getInstance().logoutFromServer(-1);
            }else if (TextUtils.isEmpty(rsp.msg)) {
                ToastUtils.showShortToast(this, getString(R.string.add_purchasing_add_error));
            } else{
                ToastUtils.showShortToast(this, rsp.msg);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregister in onDetachedFromWindow, so onBind and
        // onLogin only receive events while the window is attached.
        EventBus.register(this);
    }

    @Subscribe
    public void onBind(PageStateEvent event){
        if(event != null){
            switch (event.state){
                case 1:
                    stateView.setPageState(0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        switch (v.getId()) {
            case R.id.add_purchasing_root:
                AppUtils.hideKeyboard(context, rootView);
                break;
            case R.id.add_purchasing_commit_btn:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchasing_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is cancelled once the screen is destroyed. The isFinishing checks in the
        // callbacks cover responses that still arrive while the activity is finishing.
        presenter.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onLogin(LoginStateEvent event){
        switch (event.step){
            case 1:
                if(UserManager.getBindStatus() == 0){
                    stateView.setPageState(6);
                }
                break;
            case 6:
                if(UserManager.getBindStatus() == 0){
                    stateView.setPageState(6);
                }else {
                    stateView.setPageState(0);
                }
                break;
            case 8:
                stateView.setPageState(5);
                break;
        }
    }

    /**
     * Keeps the id of the field it watches, so that only the ID field gets the 18-character cap
     * while all three fields refresh the button.
     */
    class InputWatcher implements TextWatcher {
        private int viewId;

        public InputWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is refreshed before trimming. Deleting from s changes the Editable again,
            // which triggers afterTextChanged a second time. For example, pasting 20 characters
            // runs delete(18, 20); the second call sees length 18, refreshes the button and stops.
            refreshSubmitEnabled();
            if (viewId == R.id.add_purchasing_id_code_ed && s.length() > 18) {
                s.delete(18, s.length());
            }
        }
    }
}

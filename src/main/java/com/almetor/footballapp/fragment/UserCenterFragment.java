/*
 * Shows the user's profile, order count and account shortcuts, or a state panel that asks them to
 * log in or verify identity. initViews builds UserCenterManager with this fragment as its
 * UserCenterCallback. loadUserCenter runs on first view creation, on retry and on login or bind
 * events, and is answered through onLoadStart and then onResult, onLoginRequired or onLogout. A
 * fully successful result fills the profile and asks the manager for the order count, which is
 * shown by onCountChanged. The refreshing flag links pull-to-refresh to onResult, which stops the
 * spinner.
 */
package com.almetor.footballapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.activity.AuthIdentifyActivity;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.LoginActivity;
import com.almetor.footballapp.activity.PurchasingListActivity;
import com.almetor.footballapp.activity.ShowAddrActivity;
import com.almetor.footballapp.activity.UpdatePswActivity;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.SpanUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.manager.UserCenterCallback;
import com.almetor.footballapp.manager.UserCenterManager;
import com.almetor.footballapp.model.UserCenterEntity;
import com.almetor.footballapp.widget.CommonStateView;

public class UserCenterFragment extends BaseRefreshFragment implements View.OnClickListener, UserCenterCallback {

    private View rootView;
    private TextView scoreView;
    private TextView orderView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView seatNumView;
    private TextView idView;
    private TextView vipNumView;
    private TextView expiringView;
    private CommonStateView stateView;

    private TextView purchasingView;
    private TextView passwordView;
    private TextView addressView;

    private UserCenterManager presenter;
    private Activity activity;
    private boolean refreshing = false;

    private void bindUserInfo(UserCenterEntity entity) {
        // An empty or null idNum shows the label with a fixed placeholder instead of a value; the
        // expiry date and seat number below follow the same rule.
        if (!TextUtils.isEmpty(entity.idNum)) {
            idView.setText(getString(R.string.user_center_id_mun) + entity.idNum);
        } else {
            idView.setText(getString(R.string.user_center_id_mun) + "无");
        }

        nameView.setText(entity.userName);
        // The three VIP lines are shown only when isOldVip is 1. The else branch hides them again,
        // so a later result for a non-VIP user clears lines that an earlier result had shown.
        if (entity.isOldVip == 1) {
            expiringView.setVisibility(View.VISIBLE);
            seatNumView.setVisibility(View.VISIBLE);
            vipNumView.setVisibility(View.VISIBLE);

            vipNumView.setText(getString(R.string.user_center_vip_num) + entity.cardNum);
            if (!TextUtils.isEmpty(entity.cardExpiryDate)) {
                expiringView.setText(getString(R.string.user_center_vip_expiring) + entity.cardExpiryDate);
            } else {
                expiringView.setText(getString(R.string.user_center_vip_expiring) + "无");
            }
            if (!TextUtils.isEmpty(entity.seatNum)) {
                seatNumView.setText(getString(R.string.user_center_seat_num) + entity.seatNum);
            } else {
                seatNumView.setText(getString(R.string.user_center_seat_num) + "无");
            }

        } else {
            expiringView.setVisibility(View.GONE);
            seatNumView.setVisibility(View.GONE);
            vipNumView.setVisibility(View.GONE);
        }

    }

    private void initViews() {

        // Created first so that it exists before onActivityCreated calls loadUserCenter and before
        // any retry or refresh can reach it.
        presenter = new UserCenterManager(activity, this);

        scoreView = (TextView) rootView.findViewById(R.id.user_center_my_score_tv);
        orderView = (TextView) rootView.findViewById(R.id.user_center_my_order_tv);

        avatarView = (ImageView) rootView.findViewById(R.id.user_center_icon_iv);
        nameView = (TextView) rootView.findViewById(R.id.user_center_name_tv);
        seatNumView = (TextView) rootView.findViewById(R.id.user_center_seat_num_tv);
        idView = (TextView) rootView.findViewById(R.id.user_center_id_tv);
        vipNumView = (TextView) rootView.findViewById(R.id.user_center_vip_num_tv);
        expiringView = (TextView) rootView.findViewById(R.id.user_center_ticket_expiring_time_tv);

        initStateView();

        initActionViews();

        orderView.setOnClickListener(this);
        scoreView.setOnClickListener(this);


        // refreshLayout is an inherited field and must be set before the inherited
        // initRefreshLayout is called.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.user_center_refresh);
        initRefreshLayout();
    }

    private void initActionViews() {
        purchasingView = (TextView) rootView.findViewById(R.id.user_center_purchasing);
        passwordView = (TextView) rootView.findViewById(R.id.user_center_password);
        addressView = (TextView) rootView.findViewById(R.id.user_center_address);

        purchasingView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        addressView.setOnClickListener(this);
    }

    private void initStateView() {
        stateView = (CommonStateView) rootView.findViewById(R.id.user_center_state_view);
        // The tip button callback receives the page state; 6 and 5 are handled below.
        stateView.setPageFrom(2);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                presenter.loadUserCenter();
            }
        });
        stateView.setOnButtonClickListener(new CommonStateView.OnTipButtonClickListener() {
            @Override
            public void onTipButtonClick(int pageState) {
                if (pageState == 6) {
                    AuthIdentifyActivity.start(activity);
                } else if (pageState == 5) {
                    LoginActivity.start(activity, 1);
                }
            }
        });
        stateView.setPageState(0);
    }

    @Override
    public void onLoadStart() {
        // Every call switches the panel to state 1; unlike the ticket list, this callback makes no
        // distinction between first and next pages.
        stateView.setPageState(1);
    }

    @Override
    public void onCountChanged(int count) {
        // For count 12 the text is label + "(12)", and the color span covers the whole number,
        // "12". A count of 0 shows the bare label with no brackets.
        if (count != 0) {
            // start is the index just after '(' and text.length() - 1 is the index of ')'. With a
            // 4-character label and count 12 the text is 8 characters long, start is 5 and the end
            // passed is 7.
            String text = activity.getString(R.string.user_center_my_order) + "(";
            int start = text.length();
            text += count;
            text += ")";
            SpannableString coloredText = SpanUtils.colorText(activity.getResources().getColor(R.color.user_center_item_order_num), start, text.length() - 1, text);
            orderView.setText(coloredText);
        } else {
            orderView.setText(activity.getString(R.string.user_center_my_order));
        }
    }

    @Override
    public void onResult(UserCenterEntity entity) {
        // Done before any branching so that the spinner stops whatever the result.
        if (refreshing) {
            refreshing = false;
            refreshLayout.setRefreshing(false);
        }

        // If isSuccess, isLogin and isBind are all true, the panel shows state 0 with the filled
        // profile and an order-count request. If isBind is false it shows state 6, and if isLogin
        // is false it shows state 5. A failed result gives state 5 when isRefresh is set and state
        // 3 otherwise.
        if (entity.isSuccess) {
            if (entity.isLogin) {
                if (entity.isBind) {
                    stateView.setPageState(0);
                    bindUserInfo(entity);
                    // Requested only after the profile is bound, so the count is fetched only for
                    // a user who is logged in and bound.
                    presenter.fetchOrderNum();
                } else {
                    stateView.setPageState(6);
                }
            } else {
                stateView.setPageState(5);
            }
        } else {
            if (entity.isRefresh) {
                stateView.setPageState(5);
            } else {
                stateView.setPageState(3);
            }
        }
    }

    @Override
    protected void onRefresh() {
        if (!refreshing) {
            refreshing = true;
            // This only sets the presenter's refresh flag. The refreshing flag is cleared in
            // onResult.
            presenter.setRefresh(true);
        }
    }

    @Override
    public void onLoginRequired() {
        stateView.setPageState(5);
    }

    @Override
    public void onLogout() {
        stateView.setPageState(5);
        // Unlike onLoginRequired, which only shows state 5, this also opens the token-expired
        // dialog.
        DialogUtils.showTokenExpiredDialog(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the first load. The presenter was built in initViews during onCreateView, which
        // runs before this.
        presenter.loadUserCenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before inflating and before initViews because the presenter and listeners
        // created there use it.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_user_center_layout, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the manager to cancel when the view is torn down, since each of its callbacks
        // touches views of this layout.
        presenter.cancel();
    }

    @Subscribe
    public void onLogin(LoginStateEvent event){
        if(event == null) return;
        // Step 2 shows the login prompt, while step 6 reloads when the bind status is 1 and
        // otherwise shows state 6. Other steps fall through with no change.
        switch (event.step){
            case 2:
                stateView.setPageState(5);
                break;
            case 6:
                if(UserManager.getBindStatus() == 1){
                    stateView.setPageState(0);
                    presenter.loadUserCenter();
                }else {
                    stateView.setPageState(6);
                }
                break;
        }
    }

    @Subscribe
    public void onBind(PageStateEvent event) {
        if (event == null) return;
        // Only state 1 reloads the profile; unlike the ticket list, there is no right-side text to
        // show.
        switch (event.state) {
            case 1:
                presenter.loadUserCenter();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the tap to the instrumentation collector and then routes by id. The order and
        // score rows open web pages by title and AppUrls address, the other three rows open native
        // screens, and the address screen gets argument 0.
        UiEventCollector.callOnClick(v);
        switch (v.getId()) {
            case R.id.user_center_my_order_tv:
                BrowserActivity.start(activity, "我的订单", AppUrls.orderListUrl);
                break;
            case R.id.user_center_my_score_tv:
                BrowserActivity.start(activity, "我的积分", AppUrls.scoreUrl);
                break;
            case R.id.user_center_purchasing:
                PurchasingListActivity.start(activity);
                break;
            case R.id.user_center_address:
                ShowAddrActivity.start(activity, 0);
                break;
            case R.id.user_center_password:
                UpdatePswActivity.start(activity);
                break;

        }
    }

}

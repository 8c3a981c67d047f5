/*
 * Shows a purchasing list of one main entry plus slave entries, loaded through a PurchaseManager
 * that calls back via PurchasingCallback. handleSuccess turns the server result into adapter rows
 * with divider rows mixed in, and keeps the slave count that the add button checks against a
 * maximum. Tapping a row asks to confirm a delete, and onDeleteSuccess removes that row by its
 * position. While the window is attached, login and bind events from the event bus refresh the
 * list or change the state view.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.almetor.footballapp.R;
import com.almetor.footballapp.adapter.PurchasingAdapter;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.utils.DialogUtils;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.manager.PurchaseManager;
import com.almetor.footballapp.manager.PurchasingCallback;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.CurrentStrategyEntity;
import com.almetor.footballapp.model.PurchasingItemEntity;
import com.almetor.footballapp.model.PurchasingListResEntity;
import com.almetor.footballapp.model.UserInfoEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;
import com.almetor.footballapp.widget.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class PurchasingListActivity extends BaseActivity implements PurchasingCallback {

    private ToolBarView toolBar;
    private Activity activity;
    private PurchaseManager presenter;
    private PurchasingAdapter adapter;
    private CommonStateView stateView;
    private RecyclerView recyclerView;
    private DividerItemDecoration dividerDecoration;
    private PurchasingListResEntity listResult;
    /**
     * Copied from the user info at start. Only 1 lets the add flow go on; any other value,
     * including the default 0 when there is no user info, shows a hint instead.
     */
    private int oldVipFlag;
    private UserInfoEntity userInfo;
    /**
     * Rows given to the adapter, holding divider rows as well as entries; after handleSuccess it
     * is the same list object as listResult.buyConfig.slaveItems.
     */
    private ArrayList<PurchasingItemEntity> purchasingItems;
    /**
     * Parsed from the JSON saved under "key_current_strategy"; it stays null when nothing is
     * saved, and canAddAgent then allows adding.
     */
    private CurrentStrategyEntity strategy;

    /**
     * Passed to AddPurchasingActivity; onActivityResult checks only the result code, not this
     * value.
     */
    private int addRequestCode = 200;

    private void initViews() {

        initData();
        initRecycler();
    }

    public static void start(Context context){
        Intent intent = new Intent(context,PurchasingListActivity.class);
        if(context instanceof Activity){
            context.startActivity(intent);
        }else {
            //新场景启动的Activity必须添加FLAG_ACTIVITY_NEW_TASK标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The dialog message names the entry's vipName; cancelling does nothing.
     */
    private void confirmDelete(final PurchasingItemEntity item,final int position){

        final DialogUtils.AlertParams alertParams = new DialogUtils.AlertParams();
        alertParams.message = getString(R.string.purchasing_sure_del)+"  "+item.vipName+"?";
        alertParams.negativeText = getString(R.string.cancel);
        alertParams.positiveText = getString(R.string.ok);

        DialogUtils.showAlertDialogWithOptions(this, alertParams, true, new DialogUtils.AlertCallback() {
            @Override
            public void onPositive() {

                showLoading();
                // position is passed so the matching row can be removed later. onDeleteSuccess and
                // onDeleteError both call hideLoading to close the loading shown here.
                presenter.deleteBuyer(item.vipId,position);
            }

            @Override
            public void onNegative() {

            }
        });
    }

    private void showMessage(String message){

        DialogUtils.AlertParams alertParams = new DialogUtils.AlertParams();
        alertParams.message = message;
        alertParams.positiveText  = getString(R.string.ok);

        DialogUtils.showAlertDialog(this,alertParams,null);
    }

    private void initData(){

        activity = this;
        presenter = new PurchaseManager(this,activity);

        userInfo = UserManager.getUserInfo();

        if(userInfo != null){

            oldVipFlag = userInfo.isOldVip;
        }

        String currentStrategyJson = SpUtils.getString("key_current_strategy","");

        if(!TextUtils.isEmpty(currentStrategyJson)){

            strategy = GsonUtils.fromJson(currentStrategyJson,CurrentStrategyEntity.class);
        }
    }

    /**
     * The toolbar, state view and adapter are created before the RecyclerView so the adapter field
     * is set when it is attached. The divider decoration is kept in a field because
     * onDeleteSuccess changes whether it draws the last divider.
     */
    private void initRecycler(){

        initToolBar();
        initStateView();
        initAdapter();

        recyclerView = (RecyclerView) findViewById(R.id.purchasing_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        dividerDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void initAdapter(){

        adapter = new PurchasingAdapter(this);
        adapter.setOnAddClickListener(new PurchasingAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {

                // Adding passes three checks in order: oldVipFlag must be 1, canAddAgent must
                // pass, and slaveCount must be under maxSlaveCount. For example, with a maximum of
                // 3 and 3 slaves the form is not opened and the message shows the limit 3.
                if(oldVipFlag == 1){

                    if(canAddAgent()) {

                        if(listResult.maxSlaveCount > listResult.slaveCount) {

                            AddPurchasingActivity.start(activity,addRequestCode);
                        }else {

                            showMessage(String.format(getString(R.string.add_purchasing_over_purchasing_sum),String.valueOf(listResult.maxSlaveCount)));
                        }
                    }

                }else {

                    showMessage(getString(R.string.add_purchasing_new_vip_hint));
                }
            }
        });

        adapter.setOnItemClickListener(new PurchasingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v,int position) {

                // The tapped row's entity comes from the view tag; deleting needs the network, so
                // without it only a toast is shown.
                final PurchasingItemEntity itemEntity = (PurchasingItemEntity) v.getTag();
                if(NetworkUtils.isNetworkAvailable(activity)) {
                    confirmDelete(itemEntity,position);
                }else {

                    ToastUtils.showShortToast(activity,getString(R.string.net_not_available));
                }
            }
        });
    }

    /**
     * Returns true when no strategy is saved, or when the saved strategy has a positive limit and
     * now lies in [startTime, endTime); every refusal shows its own message. Example with
     * startTime 1000 and endTime 2000: now 1500 passes, now 2000 fails because the end is
     * exclusive, and now 999 fails because the window has not opened.
     */
    private boolean canAddAgent(){

        boolean flag = false;

        final long now = System.currentTimeMillis();
        final long startTime;
        final long endTime;
        final int isRush;

        if(strategy != null){

            if(strategy.strategy == null){

                showMessage("非售票阶段，不可添加代购人");
            }else {

                isRush = strategy.strategy.limit;

                if(isRush <= 0){

                    showMessage("社会球迷售票阶段，不可添加代购人");
                }else {

                    startTime = strategy.strategy.startTime;
                    endTime = strategy.strategy.endTime;

                    if(startTime > now || endTime <= now){
                        showMessage("非售票阶段，不可添加代购人");
                    }else {

                        flag = true;
                    }
                }
            }
        } else {

            flag = true;
        }

        return flag;
    }

    private void initStateView(){

        stateView = (CommonStateView) findViewById(R.id.purchasing_state_view);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.refresh();
                } else {
                    ToastUtils.showShortToast(activity, getString(R.string.net_not_available));
                }
            }
        });

        stateView.setPageState(0);
    }


    private void initToolBar(){

        toolBar = (ToolBarView) findViewById(R.id.purchasing_header);
        toolBar.setCenterTitleTxt(getString(R.string.purchasing_list_title));
        toolBar.setRightIvVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onBackClick() {

                exitPage();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void exitPage(){

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasing_list);

        // initViews creates presenter, so it must run before the first refresh.
        initViews();
        presenter.refresh();
    }

    @Override
    public void onLoadStart(int page, boolean refresh) {
        // A refresh keeps the current content; only a non-refresh load switches to state 1.
        if(!refresh){

            stateView.setPageState(1);
        }
    }

    @Override
    public void onSuccess(BaseEntity e, int page, boolean refresh) {

        handleSuccess((PurchasingListResEntity) e,page,refresh);
    }

    /**
     * slaveCount is taken before the main item is inserted, so it counts slaves only. The rows end
     * up as a divider and the main item, then, when any slave exists, another divider and the
     * slaves. Example with slaves s1 and s2: slaveCount is 2, and the list grows to main, s1, s2,
     * then divider, main, s1, s2. Since size 4 is over 2, a divider goes in at index 2, giving
     * divider, main, divider, s1, s2.
     */
    public void handleSuccess(PurchasingListResEntity listResultEntity,int page, boolean refresh) {
        if(!isFinishing()) {
            listResult = listResultEntity;

            PurchasingItemEntity mainItem = listResult.buyConfig.mainItem;
            mainItem.isPurchasing = false;

            // A missing slave list becomes an empty one so the count and inserts below work; with
            // no slaves the rows are just divider and main.
            if(listResult.buyConfig.slaveItems == null){

                listResult.buyConfig.slaveItems = new ArrayList<>();
            }

            listResult.slaveCount = listResult.buyConfig.slaveItems.size();
            listResult.buyConfig.slaveItems.add(0, mainItem);

            purchasingItems = listResult.buyConfig.slaveItems;

            PurchasingItemEntity dividerFirst = new PurchasingItemEntity();
            dividerFirst.isDivider = true;

            purchasingItems.add(0,dividerFirst);

            if(purchasingItems.size() > 2){

                PurchasingItemEntity divider = new PurchasingItemEntity();
                divider.isDivider = true;

                purchasingItems.add(2,divider);
            }

            adapter.setPurchasingItems(purchasingItems,listResult.supportAgent == 1);
            adapter.notifyDataSetChanged();
            stateView.setPageState(0);
        }
    }

    @Override
    public void onDeleteError(BaseEntity entity) {

        // Both delete callbacks close the loading shown by confirmDelete. The server's msg is
        // shown when present, and a generic failure text otherwise.
        if(!isFinishing()) {
            hideLoading();

            if (entity != null && !TextUtils.isEmpty(entity.msg)) {

                ToastUtils.showShortToast(activity, entity.msg);
            } else {

                ToastUtils.showShortToast(activity, getString(R.string.purchasing_del_error));
            }
        }
    }

    @Override
    public void onError(BaseEntity e, int page, boolean refresh) {
        handleError((PurchasingListResEntity) e,page,refresh);
    }

    /**
     * Only non-refresh failures change the page. A null entity shows state 3, a ret of -1000 shows
     * state 5 and logs out from the server, and any other error shows its msg as the tip title
     * under state 7.
     */
    public void handleError(PurchasingListResEntity entity, int page, boolean refresh) {
        if(!isFinishing()) {
            if (!refresh) {
                if (entity != null) {
                    if (entity.ret == -1000) {

                        stateView.setPageState(5);
                        LoginManager.getInstance().logoutFromServer(-1);
                    }else {

                        stateView.setTipTitle(entity.msg);
                        stateView.setPageState(7);
                    }
                } else {

                    stateView.setPageState(3);
                }
            }
        }
    }

    @Override
    public void onDeleteSuccess(int position) {

        if(!isFinishing()) {

            // Indexes 0 to 2 hold the first divider, the main item and the second divider, so only
            // slave rows above index 2 are removed. When the last slave goes, the trailing divider
            // goes too: deleting s1 from divider, main, divider, s1 removes index 3, leaves size
            // 3, then removes index 2.
            if (position > 2) {
                purchasingItems.remove(position);

                if(purchasingItems.size() == 3){

                    purchasingItems.remove(2);
                }

                // With supportAgent 1 the last divider is not drawn; otherwise it is.
                if(listResult.supportAgent == 1){

                    dividerDecoration.setDrawLastDivider(false);
                }else {

                    dividerDecoration.setDrawLastDivider(true);
                }

                adapter.setPurchasingItems(purchasingItems,listResult.supportAgent == 1);
                adapter.notifyDataSetChanged();
            }

            // Decremented after every reported success, so the add check in initAdapter sees the
            // room the delete freed.
            listResult.slaveCount--;
            hideLoading();
            ToastUtils.showShortToast(activity, getString(R.string.purchasing_del_success));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from any started activity reloads the list through
        // loadPurchasingList(true); the request code is not checked.
        if(resultCode == 1){

            presenter.loadPurchasingList(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and unregistered on detach, so the @Subscribe handlers below get
        // events only while the window is attached.
        EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.unregister(this);
    }



    /**
     * Step 1 shows state 6 when the bind status is 0. Step 6 does the same for bind status 0 and
     * otherwise refreshes the list. Step 8 shows state 5 and a token-expired dialog, and other
     * steps are ignored.
     */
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
                    presenter.refresh();
                }
                break;
            case 8:
                stateView.setPageState(5);
                DialogUtils.showTokenExpiredDialog(this);
                break;
        }
    }

    /**
     * Only a page state of 1 triggers a refresh; a null event or any other state does nothing.
     */
    @Subscribe
    public void onBind(PageStateEvent event){

        if(event != null){

            switch (event.state){

                case 1:
                    presenter.refresh();
                    break;
            }
        }
    }
}

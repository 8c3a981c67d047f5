/*
 * Shows the user's ticket list, or a state panel that asks them to log in or verify identity.
 * onCreateView builds TicketListManager with this fragment as its ListCallback, and the manager
 * reports onLoadStart and then onSuccess or onError, which update the CommonStateView and the
 * TicketAdapter. onActivityCreated chooses the first load from login and bind status. Later
 * reloads come from retry, pull-to-refresh and bus events, which arrive between register in
 * onCreateView and unregister in onDestroyView.
 */
package com.almetor.footballapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.almetor.footballapp.R;
import com.almetor.footballapp.adapter.TicketAdapter;
import com.almetor.footballapp.activity.AuthIdentifyActivity;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.LoginActivity;
import com.almetor.footballapp.activity.SessionTicketActivity;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.LoginStateEvent;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.AppUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UrlUtils;
import com.almetor.footballapp.manager.ListCallback;
import com.almetor.footballapp.manager.TicketListManager;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.TicketItemEntity;
import com.almetor.footballapp.model.TicketListResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.decoration.SpacingItemDecoration;

import java.util.HashMap;
import java.util.Map;

public class TicketFragment extends BaseRefreshFragment implements ListCallback {

    private View rootView;
    private TicketAdapter adapter;
    private Activity activity;
    private CommonStateView stateView;

    private TicketListManager presenter;
    /**
     * Set by onRefresh and cleared, with the spinner stopped, by whichever result path runs; while
     * it is true, further pulls are ignored.
     */
    private boolean refreshing = false;

    /**
     * recyclerView, layoutManager and refreshLayout are inherited fields, and each is assigned
     * here before the inherited initLoadMore and initRefreshLayout are called.
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ticket_list_rv);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        initAdapter();
        recyclerView.setAdapter(adapter);

        initStateView();
        initItemDecoration();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ticket_list_sl);
        initLoadMore();
        initRefreshLayout();
    }

    private void initStateView() {
        stateView = (CommonStateView) rootView.findViewById(R.id.ticket_state_view);
        stateView.setPageFrom(1);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry calls presenter.refresh only when a network is available; otherwise it
                // shows a toast and the panel keeps its state.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.refresh();
                } else {
                    ToastUtils.showShortToast(activity, activity.getString(R.string.net_not_available));
                }
            }
        });
        stateView.setOnButtonClickListener(new CommonStateView.OnTipButtonClickListener() {
            @Override
            public void onTipButtonClick(int pageState) {
                // The panel passes back its current state: 6 opens identity verification, 5 opens
                // login with argument 1, and any other state does nothing.
                if (pageState == 6) {
                    AuthIdentifyActivity.start(activity);
                } else if (pageState == 5) {
                    LoginActivity.start(activity, 1);
                }

            }
        });
        stateView.setPageState(0);
    }

    private void initItemDecoration() {
        // The horizontal value is passed first and third and the vertical value second and fourth,
        // so each card gets symmetric 13 dp and 5 dp spacing after conversion to pixels.
        int itemHorSpace = AppUtils.dpToPx(activity, 13.0F);
        int itemVerSpace = AppUtils.dpToPx(activity, 5.0F);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(activity);
        itemDecoration.setOffsets(itemHorSpace, itemVerSpace, itemHorSpace, itemVerSpace);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void initAdapter() {
        adapter = new TicketAdapter(activity);
        adapter.setOnTicketClickListener(new TicketAdapter.OnTicketClickListener() {
            @Override
            public void onBuyClick(View view) {
                // Relies on the adapter tagging each buy button with its TicketItemEntity. For an
                // item with limit 4 the map holds codeLimit=4, and String.valueOf turns the times
                // and allowSelectSeat into text the same way before they are appended to
                // entranceUrl.
                TicketItemEntity item = (TicketItemEntity) view.getTag();

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("stageName", item.stageName);
                paramsMap.put("codeLimit", String.valueOf(item.limit));
                paramsMap.put("startTime", String.valueOf(item.startTime));
                paramsMap.put("endTime", String.valueOf(item.endTime));
                paramsMap.put("allowSelectSeat", String.valueOf(item.allowSelectSeat));

                String url = UrlUtils.appendParams(paramsMap, AppUrls.entranceUrl);
                BrowserActivity.start(activity, "套票购买", url);
            }

            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    @Override
    public void onLoadStart(int nextPageNum, boolean isLoadNextPage) {
        // Only a first-page load switches the panel to state 1; a next-page load leaves the
        // current list on screen.
        if (!isLoadNextPage) {
            stateView.setPageState(1);
        }
    }

    @Override
    public void onError(BaseEntity response, int nextPageNum, boolean isLoadNextPage) {
        // The response is cast without a check, so the manager must report a failure with a
        // TicketListResEntity or with null.
        handleTicketResult((TicketListResEntity) response, nextPageNum, isLoadNextPage);
    }

    /**
     * nextPageNum and isLoadNextPage are not used here: every success stops any refresh spinner,
     * sets the panel to state 0, hands response.list to the adapter and redraws all rows.
     */
    public void renderTickets(TicketListResEntity response, int nextPageNum, boolean isLoadNextPage) {
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }
        stateView.setPageState(0);

        adapter.setTickets(response.list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(BaseEntity response, int nextPageNum, boolean isLoadNextPage) {
        renderTickets((TicketListResEntity) response, nextPageNum, isLoadNextPage);
    }

    public void handleTicketResult(TicketListResEntity response, int nextPageNum, boolean isLoadNextPage) {
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }

        // A ret of -1000 calls logoutFromServer(-1) and shows no tip. Any other response shows its
        // msg as the tip title in state 7. A null response shows state 3 only on a first-page
        // load, so a failed next page leaves the list as it was.
        if (response != null) {
            if (response.ret == -1000) {
                LoginManager.getInstance().logoutFromServer(-1);
            } else {
                stateView.setTipTitle(response.msg);
                stateView.setPageState(7);
            }
        } else if (!isLoadNextPage) {
            stateView.setPageState(3);
        }
    }

    @Override
    protected void onRefresh() {
        // A pull made while a request is pending is ignored, so only one spinner-driven load runs
        // at a time.
        if (!refreshing) {
            refreshing = true;
            presenter.loadNextPage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // presenter already exists here because onCreateView runs first. The host is cast to
        // SessionTicketActivity, so this fragment must live in that activity. Logged in and bound
        // loads the list; logged in but unbound shows state 6; logged out shows state 5.
        if (LoginManager.getInstance().isLoggedIn()) {
            if (UserManager.getBindStatus() == 1) {
                ((SessionTicketActivity) activity).setRightTextVisibility(View.VISIBLE);
                presenter.refresh();
            } else {
                stateView.setPageState(6);
            }
        } else {
            stateView.setPageState(5);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_layout, container, false);
        activity = getActivity();
        presenter = new TicketListManager(activity, this);
        initViews();
        // Paired with unregister in onDestroyView, so bus events reach this fragment only while
        // its views exist.
        EventBus.register(this);

        return rootView;
    }

    @Subscribe
    public void onLogin(LoginStateEvent event) {
        if (event == null) return;
        // Steps 2 and 8 both hide the right text and show the login prompt, step 6 repeats the
        // bind check from onActivityCreated, and other steps are ignored.
        switch (event.step) {
            case 2:
                ((SessionTicketActivity) activity).setRightTextVisibility(View.GONE);
                stateView.setPageState(5);
                break;
            case 8:
                ((SessionTicketActivity) activity).setRightTextVisibility(View.GONE);
                stateView.setPageState(5);
                break;
            case 6:
                if (UserManager.getBindStatus() == 1) {
                    ((SessionTicketActivity) activity).setRightTextVisibility(View.VISIBLE);
                    presenter.refresh();
                } else {
                    ((SessionTicketActivity) activity).setRightTextVisibility(View.GONE);
                    stateView.setPageState(6);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onBind(PageStateEvent event) {
        if (event == null) return;
        switch (event.state) {
            case 1:
                ((SessionTicketActivity) activity).setRightTextVisibility(View.VISIBLE);
                presenter.refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }
}

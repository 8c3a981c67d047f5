/*
 * Builds the home news feed: a paged, pull-to-refresh list fed by a HomeNewsLoader, with top news,
 * notices and a competition item shown through a HomeAdapter. Loads run as a chain. When a refresh
 * of the news list answers, with success or failure, top news is requested from the network, then
 * notices, then ads. A non-refresh load of page 1 that succeeds walks the same chain from cache.
 * The loading flag blocks overlapping list requests from pull-to-refresh and load-more. The page
 * number and refresh flag passed to each callback decide whether the state view, the refresh
 * spinner or the list footer shows the result.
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

import com.cn21.ued.apm.util.UEDAgent;
import com.almetor.footballapp.R;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.BulletinActivity;
import com.almetor.footballapp.activity.NewsDetailActivity;
import com.almetor.footballapp.adapter.BaseListAdapter;
import com.almetor.footballapp.adapter.HomeAdapter;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.LogUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.manager.HomeNewsLoader;
import com.almetor.footballapp.manager.NewsCallback;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.NewsItemEntity;
import com.almetor.footballapp.model.NewsListResEntity;
import com.almetor.footballapp.model.NewsNoticeResEntity;
import com.almetor.footballapp.model.NewsTopItemEntity;
import com.almetor.footballapp.model.NewsTopResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class NewsFragment extends BaseRefreshFragment implements NewsCallback {

    private View rootView;
    private Activity activity;
    private HomeNewsLoader presenter;
    private HomeAdapter adapter;

    private ArrayList<NewsItemEntity> newsList;

    private CommonStateView stateView;

    private boolean loading = false;

    private boolean noticeLoading = false;
    private boolean topLoading = false;
    private boolean competitionLoading = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView, so the state view, adapter and refresh
        // layout exist before the loader calls back.
        presenter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Created in onCreateView rather than onCreate, so a new loader is made each time the view
        // is rebuilt.
        presenter = new HomeNewsLoader(activity, this);
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_sr);
        initStateView();
        // The adapter is built before initRecyclerView, which attaches it to the list.
        initAdapter();
        initRecyclerView();
        initRefreshLayout();
        initLoadMore();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_rv);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, footer and item change notifications redraw in place without
        // animation.
        recyclerView.setItemAnimator(null);
        DividerItemDecoration decoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        // Dividers are inset by the news_list_horizontal_padding dimension, converted to whole
        // pixels.
        decoration.setDividerPadding(activity.getResources().getDimensionPixelOffset
                (R.dimen.news_list_horizontal_padding));
        recyclerView.addItemDecoration(decoration);
    }

    private void handleLoadError(int pageNum, NewsListResEntity entity, boolean isRefresh) {
        // A failed refresh only stops the spinner and keeps the old list. A failed first-page load
        // shows state 3 on the state view. A failed later page puts the footer, which is the
        // adapter's last item, in state 3 so that a tap on it retries.
        if (isRefresh) {
            refreshLayout.setRefreshing(false);
        } else {
            if (pageNum == 1) {
                stateView.setPageState(3);
            } else {
                adapter.setFooterState(3);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
        // Load-more stays off after any failure; the footer tap, the state-view retry and
        // pull-to-refresh can still start loads.
        setLoadMoreEnabled(false);
    }

    private void appendNews(int pageNum, ArrayList<NewsItemEntity> list, boolean isRefresh) {
        // Created lazily when the first page arrives.
        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        // A refresh replaces the list: the old items are dropped before the new page is added, and
        // the spinner is stopped only for page 1.
        if (isRefresh) {
            newsList.clear();
            if (pageNum == 1) {
                refreshLayout.setRefreshing(false);
            }
        }

        // a full page means more may follow
        if (list.size() >= 20) {
            adapter.setFooterState(0);
            setLoadMoreEnabled(true);
        } else if (list.size() == 0) {
            showNoMoreData(pageNum, isRefresh);
            setLoadMoreEnabled(false);
        } else {
            adapter.setFooterState(2);
            setLoadMoreEnabled(false);
        }

        // Items are appended to the kept list, which is then handed to the adapter as a whole.
        newsList.addAll(list);
        adapter.setNewsItems(newsList);
        adapter.notifyItemInserted(adapter.getItemCount());
    }

    private void showNoMoreData(int pageNum, boolean isRefresh) {
        if (isRefresh) {
            refreshLayout.setRefreshing(false);
        }
        if (pageNum == 1) {
            // On page 1 there is nothing to show, so the items are cleared and the footer is set
            // to 2; later pages only update and redraw the footer row.
            adapter.setNewsItems(null);
            adapter.setFooterState(2);
        } else {
            adapter.setFooterState(2);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
        setLoadMoreEnabled(false);
    }

    private void initStateView() {
        stateView = (CommonStateView) rootView.findViewById(R.id.news_state_view);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry refreshes only when a network is available; otherwise a short toast is
                // shown.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.refresh();
                } else {
                    ToastUtils.showShortToast(activity, getString(R.string.net_not_available));
                }
            }
        });
        stateView.setPageState(0);
    }

    private void initAdapter() {
        adapter = new HomeAdapter(activity);
        adapter.setOnFooterClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The footer retries the next page only in state 3, the state set after a later
                // page fails.
                if (adapter.getFooterState() == 3) {
                    presenter.loadNewsList(false);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A custom analytics event is recorded through UEDAgent, with no key-values,
                // before the detail screen opens.
                UEDAgent.trackCustomKVEvent(activity, "main_News_click",null);
                // Item views carry their NewsItemEntity as the tag, and its articleId selects the
                // article to open.
                NewsItemEntity entity = (NewsItemEntity) v.getTag();
                NewsDetailActivity.start(activity, entity.articleId);
            }
        });
        adapter.setOnHomeClickListener(new HomeAdapter.OnHomeClickListener() {
            @Override
            public void onNoticeClick(NewsItemEntity entity) {
                BulletinActivity.start(activity);
            }

            @Override
            public void onTopNewsClick(NewsTopItemEntity entity) {
                // Top news opens in BrowserActivity under a fixed title, using the entry's url.
                BrowserActivity.start(activity, "媒体聚焦", entity.url);
            }
        });
    }

    @Override
    public void onLoadStart(int pageNum, boolean isRefresh) {
        // Set for every list load, refresh or not; only handleNewsList and handleLoadFailure clear
        // it.
        loading = true;
        if (!isRefresh) {
            // For a non-refresh load, page 1 shows state 1 on the state view, while later pages
            // set the footer to 0 and redraw the last row.
            if (pageNum == 1) {
                stateView.setPageState(1);
            } else {
                adapter.setFooterState(0);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onError(BaseEntity baseEntity, int pageNum, boolean isRefresh) {
        handleLoadFailure((NewsListResEntity) baseEntity, pageNum, isRefresh);
    }

    @Override
    public void onSuccess(BaseEntity baseEntity, int pageNum, boolean isRefresh) {
        handleNewsList((NewsListResEntity) baseEntity, pageNum, isRefresh);
    }

    @Override
    protected void onLoadMore() {
        // Ignored while a list request is running, so the same page is not requested twice.
        if (!loading) {
            presenter.loadNewsList(false);
        }
    }

    @Override
    protected void onRefresh() {
        // A pull during a running load stops the spinner at once instead of starting a second
        // request.
        if (!loading) {
            presenter.reloadNewsList();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNoticeStart(boolean isRefresh) {
        noticeLoading = true;
    }

    @Override
    public void onNoticeLoaded(NewsNoticeResEntity entity, boolean isRefresh) {
        noticeLoading = false;
        // A null or unsuccessful notice response keeps the old notices but the chain still moves
        // on to ads.
        if (entity != null && entity.success()) {
            adapter.setNotices(entity.list);
        }
        if (isRefresh) {
            presenter.loadAd(true);
        } else {
            presenter.loadCachedAd();
        }
    }

    public void handleLoadFailure(NewsListResEntity listEntry, int pageNum, boolean isRefresh) {
        // Cleared first so that new loads are accepted again; the page number is logged for
        // debugging.
        loading = false;
        LogUtils.logDebug("NewsFragment", "pageNum: " + pageNum);
        handleLoadError(pageNum, listEntry, isRefresh);
        // A failed refresh still continues the chain with top news from the network; a failed
        // non-refresh load stops here.
        if (isRefresh) {
            presenter.loadNewsTop(true);
        }
    }

    public void handleNewsList(NewsListResEntity listEntry, int pageNum, boolean isRefresh) {
        loading = false;
        // Success always returns the state view to 0, even when the page turns out to be empty.
        stateView.setPageState(0);

        // A non-empty page is appended; an empty list is shown as no more data.
        if (!ListUtils.isEmpty(listEntry.list)) {
            appendNews(pageNum, listEntry.list, isRefresh);

        } else {
            showNoMoreData(pageNum, isRefresh);
        }
        if (isRefresh) {
            presenter.loadNewsTop(true);
        } else {
            // Cached top news is loaded only for a non-refresh first page, so later pages do not
            // reload the header content.
            if (pageNum == 1) {
                presenter.loadCachedNewsTop();
            }
        }
    }

    @Override
    public void onTopStart(boolean isRefresh) {
        topLoading = true;
    }

    /**
     * Always goes on to the notices, even after a failed top-news response: on refresh from the
     * network, otherwise from cache.
     */
    @Override
    public void onTopLoaded(NewsTopResEntity entity, boolean isRefresh) {
        topLoading = false;
        // A null or unsuccessful top-news response leaves the adapter's top news as it was.
        if (entity != null && entity.success()) {
            adapter.setTopNews(entity.list);
        }
        if (isRefresh) {
            presenter.loadNotice(true);
        } else {
            presenter.loadCachedNotice();
        }
    }

    @Override
    public void onItemStart(boolean isRefresh) {
        competitionLoading = true;
    }

    @Override
    public void onCompetitionItem(CompetitionItemEntity competitionItem, boolean
            isRefresh) {
        competitionLoading = false;
        // Only a successful item replaces the competition entry; nothing further is loaded after
        // it.
        if (competitionItem != null && competitionItem.success()) {
            adapter.setCompetition(competitionItem);
        }
    }
}

/*
 * Shows a paged list of news bulletins with pull-to-refresh and load-more, driven by a
 * NewsListManager whose listener callbacks update the swipe spinner, a full-page CommonStateView
 * and the adapter footer's load state. A shared loading flag is set when a page starts and cleared
 * on success or error, so onLoadMore and onRefresh drop requests while one is running. onCreate
 * builds the toolbar, state view and list before initPresenter, because that step starts the first
 * load and its listener writes to those views. Tapping an item opens its article, and tapping the
 * footer in its error state loads the next page again.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almetor.footballapp.R;
import com.almetor.footballapp.adapter.BaseListAdapter;
import com.almetor.footballapp.adapter.NewsListAdapter;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.manager.NewsListManager;
import com.almetor.footballapp.model.NewsItemEntity;
import com.almetor.footballapp.model.NewsNoticeResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;
import com.almetor.footballapp.widget.decoration.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 新闻公告列表
 */
public class BulletinActivity extends BaseListActivity {
    private static final String logTag = BulletinActivity.class.getSimpleName();

    private Context activityContext;

    public static void start(Context activityContext) {
        Intent intent = new Intent(activityContext, BulletinActivity.class);
        activityContext.startActivity(intent);
    }
    private ToolBarView toolBar;
    private NewsListAdapter newsAdapter;
    /**
     * For page 1 the listener shows the refresh spinner, and also the full-page state 1 when
     * showMask is false. For later pages it puts the footer into state 0 and redraws the last row,
     * where the footer sits.
     */
    private void initPresenter() {
        presenter = new NewsListManager(this);
        presenter.setListener(new NewsListManager.NewsListener() {
            @Override
            public void onPageStart(int page, boolean showMask) {
                loading = true;
                if (page == 1) {
                    refreshLayout.setRefreshing(true);
                    if (!showMask) {
                        stateView.setPageState(1);
                    }
                } else {
                    newsAdapter.setLoadState(0);
                    newsAdapter.notifyItemChanged(newsAdapter.getItemCount() - 1);
                }
            }
            @Override
            public void onPageSuccess(NewsNoticeResEntity newsNoticeResEntity, int page, boolean showMask) {
                loading = false;
                refreshLayout.setRefreshing(false);
                setLoadMoreEnabled(true);
                if (!ListUtils.isEmpty(newsNoticeResEntity.list)) {
                    showNews(page, newsNoticeResEntity.list, showMask);
                } else {
                    showEmptyState(page, showMask);
                }
            }

            @Override
            public void onPageError(NewsNoticeResEntity newsNoticeResEntity, int page, boolean showMask) {
                loading = false;
                refreshLayout.setRefreshing(false);
                setLoadMoreEnabled(false);
                showLoadError(page, newsNoticeResEntity, showMask);
            }
        });
        presenter.load(false);
    }
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setCenterTitleTxt(getString(R.string.new_bulletin));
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
    private ArrayList<NewsItemEntity> newsItems;
    private NewsListManager presenter;
    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.common_state_view);
        // Starts in page state 1, the same state onPageStart sets for a first page loaded without
        // the mask.
        stateView.setPageFrom(0);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads with showMask false, so the full-page state returns to 1 while the
                // page loads.
                presenter.load(false);
            }
        });
        stateView.setPageState(1);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Reads activityContext, so onCreate must set that field before initRecyclerView runs.
        DividerItemDecoration divider = new DividerItemDecoration(activityContext, LinearLayoutManager.VERTICAL);
        divider.setDividerPadding(activityContext.getResources().getDimensionPixelOffset(R.dimen.news_list_horizontal_padding));
        recyclerView.addItemDecoration(divider);
        newsAdapter = new NewsListAdapter(this);
        recyclerView.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // pos indexes the adapter's items. The article opens under the bulletin title with
                // that item's articleId.
                NewsDetailActivity.start(activityContext, getString(R.string.new_bulletin), newsAdapter.getItem(pos).articleId);
            }
        });
        newsAdapter.setOnFooterClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // footer in error state: retry loading the next page
                if (newsAdapter.getLoadState() == 3) {
                    presenter.loadMore();
                }
            }
        });
    }
    /**
     * The listener writes this flag and onLoadMore and onRefresh read it. A scroll or pull made
     * while a request is running is dropped, not queued.
     */
    private boolean loading = false;
    @Override
    protected void onLoadMore() {
        if (!loading) {
            presenter.loadMore();
        }
    }

    @Override
    protected void onRefresh() {
        if (!loading) {
            presenter.refresh();
        }
    }

    private CommonStateView stateView;
    /**
     * With showMask the full-page state is set to 0, so the list already shown stays visible. In
     * every case the footer moves to state 3, which the footer click listener treats as a retry.
     */
    private void showLoadError(int page, NewsNoticeResEntity newsNoticeResEntity, boolean showMask) {
        if (showMask) {
            stateView.setPageState(0);
        } else {
            if (page == 0)
                stateView.setPageState(3);
        }
        newsAdapter.setLoadState(3);
        newsAdapter.notifyItemChanged(newsAdapter.getItemCount() - 1);
        setLoadMoreEnabled(false);
    }

    /**
     * With showMask the old items are cleared and the new page replaces them; otherwise the page
     * is appended. A page of 20 or more items keeps load more on with the footer at 0. For
     * example, 7 items set the footer to 2 and turn load more off, because no further page is
     * expected.
     */
    private void showNews(int page, ArrayList<NewsItemEntity> newsItemEntities, boolean showMask) {
        if (newsItems == null) newsItems = new ArrayList<>();
        if (showMask) {
            newsItems.clear();
        }
        stateView.setPageState(0);
        if (newsItemEntities.size() >= 20) {
            newsAdapter.setLoadState(0);
            setLoadMoreEnabled(true);
        } else {
            if (newsItemEntities.size() == 0) {
                showEmptyState(page, showMask);
                setLoadMoreEnabled(false);
            } else {
                newsAdapter.setLoadState(2);
                setLoadMoreEnabled(false);
            }
        }
        newsItems.addAll(newsItemEntities);

        newsAdapter.setNewsItems(newsItems);
        newsAdapter.notifyItemInserted(newsAdapter.getItemCount());
    }

    /**
     * On page 1 the adapter is emptied and the full page shows state 2. On later pages only the
     * footer is set to 2, so the items already shown stay.
     */
    private void showEmptyState(int page, boolean showMask) {
        if (page == 1) {
            newsAdapter.setNewsItems(null);
            stateView.setPageState(2);
            newsAdapter.setLoadState(2);
        } else {
            newsAdapter.setLoadState(2);
            newsAdapter.notifyItemChanged(newsAdapter.getItemCount() - 1);
        }
        setLoadMoreEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin);
        activityContext = this;
        initToolBar();
        initStateView();
        initRecyclerView();
        initPresenter();
        initLoadMore();
        initRefreshLayout();

    }

    /**
     * Stops the manager's work when the screen is destroyed. presenter is created in onCreate, so
     * it is set by the time this runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }
}

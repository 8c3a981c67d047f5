/*
 * Shows a paged news list with pull-to-refresh and load-more, fed by a HomeNewsLoader that reports
 * back through the NewsCallback methods. onCreate builds the views and asks the loader for the
 * first page. onLoadStart marks a load as running and shows a loading state. onSuccess or onError
 * then route to handleSuccess or handleError, which clear that mark and either append items, show
 * the empty state or show an error. The shared isLoading flag keeps a refresh or load-more from
 * starting while another load runs, and tapping a row opens NewsDetailActivity for its article.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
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
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.manager.HomeNewsLoader;
import com.almetor.footballapp.manager.NewsCallback;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.NewsItemEntity;
import com.almetor.footballapp.model.NewsListResEntity;
import com.almetor.footballapp.model.NewsNoticeResEntity;
import com.almetor.footballapp.model.NewsTopResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;
import com.almetor.footballapp.widget.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class MediaActivity extends BaseListActivity implements NewsCallback {

    /**
     * Set true in onLoadStart and back to false in handleSuccess and handleError; while it is
     * true, onRefresh and onLoadMore start nothing new.
     */
    private boolean isLoading = false;
    /**
     * Items shown so far, gathered across pages and created lazily by appendNews; the adapter is
     * handed this same list each time a page arrives.
     */
    private ArrayList<NewsItemEntity> newsList;

    /**
     * Only non-refresh loads change the UI: page 1 shows the full-page error and later pages show
     * the footer error. A failed pull-to-refresh keeps the current content and stops the spinner.
     * Paging always stops after any failure.
     */
    private void handleLoadFailure(int page, NewsListResEntity entity, boolean refresh) {

        if (refresh == false) {
            if (page == 1) {
                //如果刷新失败,界面直接显示网络错误
                stateView.setPageState(3);
            } else {
                //翻页,底部显示加载错误
                adapter.setFooterState(3);
                // The footer is the adapter's last item, so only that row is redrawn.
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
        setLoadMoreEnabled(false);
    }

    /**
     * Adds one page to newsList and sets the footer and load-more from the page size. With 20 or
     * more items another page may exist, so the footer goes to its loading state 0 and load-more
     * stays on. With 1 to 19 items, say 7, the page is taken as the last one, so the footer goes
     * to state 2 and load-more is turned off. An empty page goes through handleEmpty.
     */
    private void appendNews(int page, ArrayList<NewsItemEntity> list, boolean refresh) {

        if (newsList == null) {
            newsList = new ArrayList<>();
        }

        // A refresh restarts the list, so earlier items are dropped before this page is added; the
        // spinner is stopped only when the refreshed page is page 1.
        if (refresh) {
            //刷新
            newsList.clear();
            if (page == 1) {
                refreshLayout.setRefreshing(false);
            }
        }
        if (list.size() >= 20) {
            //本页加载了20条数据,有下一页
            adapter.setFooterState(0);
            setLoadMoreEnabled(true);
        } else if (list.size() == 0) {
            //返回为空
            handleEmpty(page, refresh);
            setLoadMoreEnabled(false);
        } else {//没有下一页
            adapter.setFooterState(2);
            setLoadMoreEnabled(false);
        }

        newsList.addAll(list);
        adapter.setNewsItems(newsList);
        adapter.notifyItemInserted(adapter.getItemCount());
    }

    /**
     * Entry point for opening the media list from any Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MediaActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            //新场景启动activity需要添加FLAG_ACTIVITY_NEW_TASK标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * On page 1 the adapter gets a null list so the empty view appears, while on later pages only
     * the footer row changes to state 2. In both cases a pending refresh spinner stops and
     * load-more is turned off.
     */
    private void handleEmpty(int page, boolean refresh) {
        if (refresh) {
            refreshLayout.setRefreshing(false);
        }
        if (page == 1) {
            //界面上显示空视图
            adapter.setNewsItems(null);
            adapter.setFooterState(2);
        } else {
            //翻页,底部显示没有更多数据
            adapter.setFooterState(2);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
        setLoadMoreEnabled(false);
    }

    private Activity activity;
    /**
     * Created in onCreate before the init methods, whose retry listeners call it.
     */
    private HomeNewsLoader presenter;
    private ToolBarView toolBar;
    private CommonStateView stateView;
    private NewsListAdapter adapter;

    /**
     * Back finishes the activity, title and right clicks do nothing, and the right icon is hidden.
     */
    private void initToolBar() {

        toolBar = (ToolBarView) findViewById(R.id.media_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.media_title));
        toolBar.setRightIvVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onBackClick() {
                finishPage();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.media_rv);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        DividerItemDecoration divider = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        divider.setDividerPadding(activity.getResources().getDimensionPixelOffset(R.dimen.news_list_horizontal_padding));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Retry on the error view reloads through presenter.refresh only when the network is
     * available; otherwise it shows a short toast and the error view stays.
     */
    private void initStateView() {

        stateView = (CommonStateView) findViewById(R.id.media_state_view);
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

    private void initAdapter() {

        adapter = new NewsListAdapter(activity);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The clicked row's view carries its NewsItemEntity as a tag, which supplies the
                // article id passed to the detail screen along with this screen's title.
                final NewsItemEntity entity = (NewsItemEntity) v.getTag();
                NewsDetailActivity.start(activity, getString(R.string.media_title), entity.articleId);
            }
        });

        adapter.setOnFooterClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only a footer in its error state 3 reacts to taps, retrying through
                // presenter.refresh; taps on the loading or end-of-list footer are ignored.
                if (adapter.getFooterState() == 3) {
                    presenter.refresh();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        activity = this;
        presenter = new HomeNewsLoader(activity, this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.media_sr);
        initToolBar();
        initStateView();
        // initAdapter must run before initRecyclerView, which passes the adapter field's current
        // value to setAdapter.
        initAdapter();
        initRecyclerView();
        initRefreshLayout();
        initLoadMore();

        // The first load starts only after all views and listeners exist, so the loader's
        // callbacks find them in place.
        presenter.refresh();
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onItemStart(boolean isFirst) {

    }

    @Override
    public void onSuccess(final BaseEntity entity, int page, boolean isRefresh) {

        // The loader reports through BaseEntity, so the entity is cast to NewsListResEntity here;
        // any other type would throw ClassCastException.
        handleSuccess((NewsListResEntity) entity, page, isRefresh);
    }

    @Override
    public void onError(final BaseEntity entity, int page, boolean isRefresh) {
        handleError((NewsListResEntity) entity, page, isRefresh);
    }

    @Override
    public void onTopStart(boolean first) {

    }

    @Override
    public void onTopLoaded(NewsTopResEntity entity, boolean first) {

    }

    @Override
    public void onNoticeStart(boolean first) {

    }

    @Override
    public void onNoticeLoaded(NewsNoticeResEntity listResult, boolean first) {

    }

    /**
     * A pull-to-refresh during a running load is refused and its spinner stopped at once, so two
     * loads never overlap.
     */
    @Override
    protected void onRefresh() {
        if (!isLoading) {
            presenter.reloadNewsList();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onLoadMore() {
        if (!isLoading) {
            presenter.loadNewsList(false);
        }
    }

    /**
     * Every success returns the page to state 0 and clears isLoading. A non-empty list is
     * appended, and anything else goes to the empty handling. After page 1 the loader is also
     * asked for its cached top news, whose callback onTopLoaded does nothing here.
     */
    public void handleSuccess(NewsListResEntity entity, int page, boolean refresh) {
        isLoading = false;

        stateView.setPageState(0);

        if (!ListUtils.isEmpty(entity.list)) {
            appendNews(page, entity.list, refresh);

        } else {
            handleEmpty(page, refresh);
        }
        if (page == 1) {
            presenter.loadCachedNewsTop();
        }
    }

    @Override
    public void onCompetitionItem(CompetitionItemEntity entity, boolean first) {

    }

    public void handleError(NewsListResEntity entity, int page, boolean refresh) {

        isLoading = false;

        handleLoadFailure(page, entity, refresh);
    }

    /**
     * Only non-refresh loads change the screen: page 1 switches the page to state 1, and later
     * pages turn the footer to its loading state 0 and redraw just that last row.
     */
    @Override
    public void onLoadStart(int page, boolean refresh) {
        isLoading = true;

        if (refresh == false) {
            if (page == 1) {
                //如果刷新,界面显示loading
                stateView.setPageState(1);
            } else {
                //翻页,底部显示加载中
                adapter.setFooterState(0);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }
}

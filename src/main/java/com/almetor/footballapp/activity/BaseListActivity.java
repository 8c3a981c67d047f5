/*
 * Connects a SwipeRefreshLayout and a RecyclerView to the empty onRefresh and onLoadMore hooks. A
 * subclass assigns refreshLayout, recyclerView and layoutManager, then calls initRefreshLayout and
 * initLoadMore. Load-more is driven only by the scroll listener.
 */
package com.almetor.footballapp.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表页基类：下拉刷新调用 onRefresh，滑到最后一项时调用 onLoadMore（可用 setLoadMoreEnabled 关闭）
 */
public class BaseListActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;

    private boolean loadMoreEnabled = true;

    protected void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    protected void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseListActivity.this.onRefresh();
            }
        });
    }

    protected void initLoadMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only downward scrolls (dy > 0) count. With 21 adapter items, showing position 20
                // calls onLoadMore. Every further downward scroll event at the end calls it again,
                // so the subclass must ignore repeats while a page is loading. layoutManager must
                // be the manager attached to recyclerView.
                if (loadMoreEnabled && dy > 0 && view.getAdapter() != null
                        && layoutManager.findLastVisibleItemPosition() >= view.getAdapter().getItemCount() - 1) {
                    onLoadMore();
                }
            }
        });
    }

    protected void onRefresh() {
    }

    protected void onLoadMore() {
    }
}

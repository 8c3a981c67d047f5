/*
 * Shows the competition list as a RecyclerView that grows page by page. It is fed by a
 * CompetitionListManager that reports back through the CompetitionListCallback methods this class
 * implements. onLoadStart sets the loading flag. onSuccess and onError cast the entity to
 * CompetitionListResEntity and then update either the full-page CommonStateView (first page) or
 * the adapter footer (later pages). Each page's items are appended to competitions, and the whole
 * list is given to the adapter again. onCreate binds the views before initData, because every init
 * step uses them.
 */
package com.almetor.footballapp.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almetor.footballapp.R;
import com.almetor.footballapp.adapter.BaseListAdapter;
import com.almetor.footballapp.adapter.CompetitionAdapter;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.LogUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.manager.CompetitionListCallback;
import com.almetor.footballapp.manager.CompetitionListManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.CompetitionListResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class CompetitionActivity extends BaseListActivity implements CompetitionListCallback {
    private ToolBarView toolBar;
    private CommonStateView stateView;
    private CompetitionListManager presenter;
    private List<CompetitionItemEntity> competitions = new ArrayList<>();
    private CompetitionAdapter competitionAdapter;

    /**
     * Finds the list, toolbar and state view. This must run before initData, whose steps
     * dereference all three.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.race_rv);
        toolBar = (ToolBarView) findViewById(R.id.competition_header);
        stateView = (CommonStateView) findViewById(R.id.competition_state_view);
    }

    /**
     * The adapter and the state view exist before the manager is built and load(false) is called,
     * because the manager's callbacks write to both.
     */
    private void initData() {
        initRecyclerView();
        initToolBar();
        initStateView();
        presenter = new CompetitionListManager(this, this);
        initLoadMore();
        presenter.load(false);
    }

    private void initToolBar() {
        toolBar.setCenterTitleTxt(getString(R.string.competition_title));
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
        setSupportActionBar(toolBar);

    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not change with its content, so item
        // inserts and changes do not re-measure the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        competitionAdapter = new CompetitionAdapter(this);
        competitionAdapter.setOnFooterClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // footer in error state: load again
                if (competitionAdapter.getLoadState() == 3) {
                    // Tapping the footer in error state calls load(false), which is a different
                    // call from the loadNext that scrolling uses.
                    presenter.load(false);
                }
            }
        });
        recyclerView.setAdapter(competitionAdapter);
    }

    private void initStateView() {
        stateView.setPageFrom(5);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry checks the network first. Without a network only a toast is shown, and the
                // full-page state stays as it was.
                if (NetworkUtils.isNetworkAvailable(CompetitionActivity.this)) {
                    presenter.load(false);
                } else {
                    ToastUtils.showToast(CompetitionActivity.this, getString(R.string.net_not_available));
                }
            }
        });
        stateView.setPageState(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        bindViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }

    private boolean loading = false;

    /**
     * Does nothing while a page is loading; otherwise it asks the manager for the next page.
     */
    @Override
    protected void onLoadMore() {
        if (!loading) {
            presenter.loadNext();
        }
    }

    /**
     * Every page, the first included, sets the footer to state 0 and redraws the last row. page
     * and showMask are not used here.
     */
    @Override
    public void onLoadStart(int page, boolean showMask) {
        loading = true;
        competitionAdapter.setLoadState(0);
        competitionAdapter.notifyItemChanged(competitionAdapter.getItemCount() - 1);
    }

    @Override
    public void onSuccess(BaseEntity entity, int page, boolean showMask) {
        onCompetitionsLoaded((CompetitionListResEntity) entity, page, showMask);
    }

    /**
     * The full-page state is set to 0 first, so the loading page is hidden whatever the result.
     * Non-empty pages are appended: for example, pages of 20 and 5 items leave competitions at 25.
     * An empty page 1 clears the adapter and shows state 2, and an empty later page only sets the
     * footer to 2.
     */
    public void onCompetitionsLoaded(CompetitionListResEntity competitionListResEntity, int page, boolean showMask) {
        loading = false;
        stateView.setPageState(0);
        if (!ListUtils.isEmpty(competitionListResEntity.list)) {
            competitions.addAll(competitionListResEntity.list);
            competitionAdapter.setData(competitions);
            LogUtils.log("mCompetitionItemEntities " + competitions.size());
            competitionAdapter.notifyItemInserted(competitionAdapter.getItemCount());
        } else {
            if (page == 1) {
                competitionAdapter.setData(null);
                stateView.setPageState(2);
                competitionAdapter.setLoadState(2);
            } else {
                competitionAdapter.setLoadState(2);
                competitionAdapter.notifyItemChanged(competitionAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onError(BaseEntity entity, int page, boolean showMask) {
        onCompetitionsFailed((CompetitionListResEntity) entity, page, showMask);
    }

    /**
     * Ignored once the activity is finishing, so a late result touches no views; in that case
     * loading is left true. A failed page 1 shows state 3 on the full page, and a failed later
     * page sets the footer to 3, which makes the footer tappable to load again.
     */
    public void onCompetitionsFailed(CompetitionListResEntity competitionListResEntity, int page, boolean showMask) {
        if (!isFinishing()) {
            loading = false;
            if (page == 1) {
                stateView.setPageState(3);
            } else {
                competitionAdapter.setLoadState(3);
                competitionAdapter.notifyItemChanged(competitionAdapter.getItemCount() - 1);
            }
        }
    }
}

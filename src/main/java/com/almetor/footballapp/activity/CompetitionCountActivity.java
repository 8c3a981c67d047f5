/*
 * Shows a two-tab statistics list. The checked radio tab picks a type, 0 for the first tab and 1
 * for the second. It shows the matching column header, installs a fresh CompetitionCountAdapter
 * for that type and passes the same type to CompetitionCountManager.load. The activity is the
 * ListCallback, and its onLoadStart, onError and onSuccess switch the CommonStateView state and
 * fill whichever adapter is current. onCreate must run initViews before initList, because initList
 * and the tab listener use the views found there.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.almetor.footballapp.R;
import com.almetor.footballapp.adapter.CompetitionCountAdapter;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.manager.CompetitionCountManager;
import com.almetor.footballapp.manager.ListCallback;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.CompetitionCountResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;

public class CompetitionCountActivity extends BaseActivity implements ListCallback {
    private ToolBarView toolBar;
    private RecyclerView recyclerView;
    private CompetitionCountAdapter adapter;
    private RadioGroup radioGroup;
    private RadioButton tab1Button;
    private RadioButton tab2Button;
    private LinearLayout scoreHeader;
    private LinearLayout shooterHeader;
    private CommonStateView stateView;
    /**
     * Created in initList and then used by the tab listener, the retry listener and onDestroy.
     */
    private CompetitionCountManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_count);
        initViews();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // manager is assigned during onCreate through initList, so cancel is called on an existing
        // instance here.
        manager.cancel();
    }

    private void initViews() {
        toolBar = (ToolBarView) findViewById(R.id.competition_count_header);
        toolBar.setCenterTitleTxt("数据酷");
        toolBar.setLeftIvResource(R.mipmap.common_back);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.competition_count_content);
        radioGroup = (RadioGroup) findViewById(R.id.competition_count_radio_group);
        tab1Button = (RadioButton) findViewById(R.id.rb_top_title2_tab1);
        tab2Button = (RadioButton) findViewById(R.id.rb_top_title2_tab2);
        stateView = (CommonStateView) findViewById(R.id.competition_count_state_view);
        scoreHeader = (LinearLayout) findViewById(R.id.team_score_header);
        shooterHeader = (LinearLayout) findViewById(R.id.team_shooter_header);
    }

    /**
     * Launches with no extras; unlike EditAddressActivity.start, it adds no new-task flag for a
     * non-activity context.
     */
    public static void start(Context activity) {
        Intent intent = new Intent(activity, CompetitionCountActivity.class);
        activity.startActivity(intent);
    }

    private void initList() {
        initStateView();
        // This activity is passed for both constructor arguments, and its ListCallback methods
        // below are what update the page.
        manager = new CompetitionCountManager(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Each tab shows its header, hides the other one and recolors both buttons. It
                // then creates a new adapter for its type before asking the manager to load that
                // same type, so onSuccess fills the adapter that matches the visible header.
                switch (checkId) {
                    case R.id.rb_top_title2_tab1:
                        scoreHeader.setVisibility(View.VISIBLE);
                        shooterHeader.setVisibility(View.GONE);
                        tab1Button.setTextColor(getResources().getColor(R.color.rank_text_tab_pressed));
                        tab2Button.setTextColor(getResources().getColor(R.color.rank_text_tab_normal));
                        adapter = new CompetitionCountAdapter(CompetitionCountActivity.this,0);
                        CompetitionCountActivity.this.manager.load(0);
                        break;
                    case R.id.rb_top_title2_tab2:
                        shooterHeader.setVisibility(View.VISIBLE);
                        scoreHeader.setVisibility(View.GONE);
                        tab2Button.setTextColor(getResources().getColor(R.color.rank_text_tab_pressed));
                        tab1Button.setTextColor(getResources().getColor(R.color.rank_text_tab_normal));
                        adapter = new CompetitionCountAdapter(CompetitionCountActivity.this,1);
                        CompetitionCountActivity.this.manager.load(1);
                        break;
                        // Any other id, such as -1 when the group is cleared, leaves adapter
                        // unchanged (still null before the first tab check), and it is reattached
                        // below.
                        default :
                }
                // The new adapter is attached before any data arrives, so the list stays empty
                // until onSuccess calls setItems.
                recyclerView.setAdapter(adapter);
            }
        });
        // check with an id that is already checked does not fire the listener. Clearing first
        // makes sure the tab1 branch runs and starts the first load, even when the layout already
        // marks tab1 as checked.
        radioGroup.clearCheck();
        radioGroup.check(R.id.rb_top_title2_tab1);
    }

    private void initStateView() {
        stateView.setPageFrom(6);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads the checked tab's type: tab1 gives 0, and any other id, including
                // none, gives 1. When offline, only a toast is shown and the page state is left as
                // it is.
                if (NetworkUtils.isNetworkAvailable(CompetitionCountActivity.this)) {
                    if(R.id.rb_top_title2_tab1 == radioGroup.getCheckedRadioButtonId()){
                        CompetitionCountActivity.this.manager.load(0);
                    }else {
                        CompetitionCountActivity.this.manager.load(1);
                    }

                } else {
                    ToastUtils.showToast(CompetitionCountActivity.this, getString(R.string.net_not_available));
                }
            }
        });
        stateView.setPageState(0);
    }

    @Override
    public void onLoadStart(int type, boolean isUpdate) {
        stateView.setPageState(1);
    }

    @Override
    public void onError(BaseEntity baseEntity, int type, boolean isUpdate) {
        // The error state is not set once the activity is finishing.
        if (!isFinishing()) {
            stateView.setPageState(3);
        }
    }

    @Override
    public void onSuccess(BaseEntity baseEntity, int type, boolean isUpdate) {
        // type and isUpdate are not read here. The cast assumes a CompetitionCountResEntity, and
        // the list goes into the adapter created by the most recent tab check.
        stateView.setPageState(0);
         CompetitionCountResEntity entity = (CompetitionCountResEntity)baseEntity;
         adapter.setItems(entity.list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Public with a single View parameter, the form a layout onClick handler takes; it closes the
     * screen like the toolbar's left button.
     */
    public void competitionCountBack(View v) {
        finish();
    }


    /**
     * Same behaviour as competitionCountBack under a second name.
     */
    public void rankBack(View v) {
        finish();
    }
}

/*
 * Shows the main menu as a two-column grid whose first row is a full-width header, with the items
 * fetched through a MenuListManager. onCreate builds the manager and adapter, onCreateView
 * inflates the layout and wires the list and state view, and onActivityCreated starts the first
 * load, so the views exist before any callback arrives. The manager reports back through
 * onLoadStart, onSuccess and onError, which drive the state view. Taps on the header open the
 * competition count screen, and taps on menu items are routed by the item's code.
 */
package com.almetor.footballapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almetor.footballapp.R;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.BulletinActivity;
import com.almetor.footballapp.activity.CompetitionActivity;
import com.almetor.footballapp.activity.CompetitionCountActivity;
import com.almetor.footballapp.activity.MediaActivity;
import com.almetor.footballapp.adapter.MainMenuAdapter;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.manager.ListCallback;
import com.almetor.footballapp.manager.MenuListManager;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.MenuItemEntity;
import com.almetor.footballapp.model.MenuListResEntity;
import com.almetor.footballapp.widget.CommonStateView;

public class MainTeamFragment extends BaseFragment implements ListCallback {

    private Activity activity;
    private View rootView;
    private RecyclerView teamList;
    private MainMenuAdapter adapter;
    private MenuListManager presenter;
    private CommonStateView stateView;
    private GridLayoutManager layoutManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so stateView and adapter are ready when the manager calls back;
        // presenter itself was built in onCreate.
        presenter.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for the manager, the adapter, the listeners and every screen
        // opened from this fragment.
        activity = getActivity();
        presenter = new MenuListManager(activity, this);
        adapter = new MainMenuAdapter(activity);
        adapter.setMenuListener(new MainMenuAdapter.OnMenuClickListener() {
            @Override
            public void onHeaderClick() {
                CompetitionCountActivity.start(activity);
            }

            @Override
            public void onMenuItemClick(View view) {
                // Each item view carries its MenuItemEntity as its tag; the cast relies on the
                // adapter setting it that way.
                MenuItemEntity item = (MenuItemEntity) view.getTag();
                MainTeamFragment.this.onMenuItemClick(item);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_team, container, false);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        teamList = (RecyclerView) rootView.findViewById(R.id.main_team_rv);
        // Two spans per row, with position 0 taking both. Example with five entries: 0 fills row
        // one, 1 and 2 share row two, 3 and 4 share row three.
        layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the header spans the full row
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        teamList.setLayoutManager(layoutManager);
        teamList.setAdapter(adapter);
        // Called last so rootView is already inflated; the state view starts at state 0 until a
        // load begins.
        initStateView();
    }

    private void onMenuItemClick(MenuItemEntity bean) {
        // Dispatch is by the item's code: fixed codes are matched first, then the DYNAMIC_ prefix,
        // and any other code falls through to the last branch.
        String code = bean.code;

        if ("NEWS".equals(code)) {
            // media
            MediaActivity.start(activity);
        } else if ("INFORMATION".equals(code)) {
            // This screen alone is opened with an explicit Intent through the fragment's own
            // startActivity rather than a static start helper.
            Intent intent = new Intent(activity, CompetitionActivity.class);
            startActivity(intent);

        } else if ("CLUB".equals(code)) {
            // club
            BrowserActivity.start(activity, bean.name, bean.url);

        } else if ("VIP".equals(code)) {
            // VIP
            BrowserActivity.start(activity, bean.name, bean.url);
        } else if ("TICKET".equals(code) || "BUSINESS".equals(code)) {
            // ticket / business: no action
        } else if ("MARKET".equals(code)) {
            // market
            BrowserActivity.start(activity, bean.name, bean.url);
        } else if ("BLOG".equals(code)) {
            // blog
            BrowserActivity.start(activity, bean.name, bean.url);

        } else if ("APPS".equals(code)) {
            // no action
        } else if ("ABOUT".equals(code)) {
            // no action
        } else if ("YOUHUI_JIESHAO".equals(code)) {
            // no action
        } else if ("BULLETIN".equals(code)) {
            // bulletin
            BulletinActivity.start(activity);
        } else if ("TEAM".equals(code)) {
            // team
            BrowserActivity.start(activity, bean.name, bean.url);
        } else if ("SCRATCH".equals(code)) {
            // scratch: no action
            if (!TextUtils.isEmpty(bean.url)) {
            }
        } else if (code.startsWith("DYNAMIC_")) {
            // dynamic url
            if (!TextUtils.isEmpty(bean.url)) {
                // Dynamic entries open the browser only when a url is present, whereas the named
                // browser codes above pass name and url without that check.
                BrowserActivity.start(activity, bean.name, bean.url);
            }
        } else {
            // Fallback for any unlisted code, with the same empty-url guard, so an entry without a
            // url does nothing on tap.
            if (!TextUtils.isEmpty(bean.url)) {
                BrowserActivity.start(activity, bean.name, bean.url);
            }
        }
    }

    private void initStateView() {
        stateView = (CommonStateView) rootView.findViewById(R.id.main_team_state_view);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads only when a network is available; otherwise a short toast is shown
                // and the state view stays as it was.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.load();
                } else {
                    ToastUtils.showShortToast(activity, getString(R.string.net_not_available));
                }

            }
        });
        stateView.setPageState(0);
    }

    @Override
    public void onLoadStart(int pageNum, boolean isRefresh) {
        // A refresh keeps the current content on screen, so only a non-refresh load switches the
        // state view to state 1.
        if (!isRefresh) {
            stateView.setPageState(1);
        }
    }

    @Override
    public void onError(BaseEntity baseEntity, int pageNum, boolean isRefresh) {
        // The manager hands back a BaseEntity; this screen casts it to MenuListResEntity.
        showLoadFailure((MenuListResEntity) baseEntity, pageNum, isRefresh);
    }

    @Override
    public void onSuccess(BaseEntity baseEntity, int pageNum, boolean isRefresh) {
        showMenuList((MenuListResEntity) baseEntity, pageNum, isRefresh);
    }

    public void showMenuList(MenuListResEntity entity, int pageNum, boolean isRefresh) {
        // The adapter's items are replaced by the response's showList and the whole grid is
        // redrawn, then the state view returns to 0 so the grid is visible.
        adapter.setMenuItems(entity.showList);
        adapter.notifyDataSetChanged();
        stateView.setPageState(0);
    }

    public void showLoadFailure(MenuListResEntity entity, int pageNum, boolean isRefresh) {
        if (!isRefresh) {
            // As in onLoadStart, a failed refresh leaves the existing content untouched; only a
            // non-refresh failure shows state 3.
            stateView.setPageState(3);
        }
    }
}

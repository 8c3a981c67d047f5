/*
 * Team screen that fetches a list of team names and page URLs, caches them in a static name-to-URL
 * map, and shows in a WebView the page whose name matches the toolbar's centre title. Tapping the
 * title opens a popup of positions. Picking one changes the title and, if the popup was showing,
 * loads that title's URL. CommonStateView reflects the request outcome and offers a retry. The
 * firstLoad flag is raised by loadUrl and cleared by the WebViewClient after the first page
 * finishes or fails, and clearing it wipes the WebView history at that point.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.AppUtils;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.WebViewUtils;
import com.almetor.footballapp.model.TeamEntity;
import com.almetor.footballapp.model.TeamResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.TeamToolBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 球队详情
 */
public class TeamActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so entries persist across instances of this activity for the life of the process.
     * Each successful response adds or overwrites entries by team name, and none are ever removed.
     */
    private static final Map<String /* team name */, String /* team url */> urlMap = new HashMap<>();

    private Context context;

    private TeamToolBarView toolBar;
    private PopupWindow popupWindow;
    private WebView webView;
    private ProgressBar progressBar;
    private CommonStateView stateView;

    /**
     * Kept so onDestroy can cancel a team-list call still in flight; replaced on each retry.
     */
    private Call<TeamResEntity> request;
    /**
     * Starts true so the first page to finish or fail clears the WebView history; loadUrl sets it
     * back to true on each team switch.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team);
        bindViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        if (webView != null) {
            webView.destroy();
        }
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.team_web_view_content);
        progressBar = (ProgressBar) findViewById(R.id.team_web_view_progress_pb);
        stateView = (CommonStateView) findViewById(R.id.team_state_view);
    }

    private void initViews() {
        context = this;

        initToolBar();

        initStateView();

        initWebView();

        requestTeams();
    }

    private void initToolBar() {
        toolBar = (TeamToolBarView) findViewById(R.id.team_header);
        toolBar.setCenterText(getString(R.string.team_title_default));
        toolBar.setCenterTitleDrawableRight(R.mipmap.team_drop_button);
        toolBar.setOnBackClickListener(new TeamToolBarView.OnBackClickListener() {
            @Override
            public void onBack() {
                // Toolbar back mirrors onBackPressed: step back in the page history first, and
                // close the screen only when there is none.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    TeamActivity.this.finish();
                }
            }
        });
        toolBar.setOnNextClickListener(new TeamToolBarView.OnNextClickListener() {
        });
        toolBar.setOnRefreshClickListener(new TeamToolBarView.OnRefreshClickListener() {
            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        toolBar.setOnCloseClickListener(new TeamToolBarView.OnCloseClickListener() {
            @Override
            public void onClose() {
                TeamActivity.this.finish();
            }
        });
        toolBar.setTitleClickListener(new TeamToolBarView.OnTitleClickListener() {
            @Override
            public void onTitleClick() {
                showTeamMenu();
            }
        });
    }

    private void initStateView() {
        // Page states used here: 1 before the request, 0 when a non-empty list arrives, 2 for an
        // empty list, 3 when offline, on failure, on an unsuccessful or a missing body.
        stateView.setPageFrom(7);
        // Retry refetches only when the network is up; otherwise it shows a toast and leaves the
        // page state unchanged.
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                if (NetworkUtils.isNetworkAvailable(TeamActivity.this)) {
                    requestTeams();
                } else {
                    ToastUtils.showShortToast(TeamActivity.this, getString(R.string.net_not_available));
                }

            }
        });

        stateView.setPageState(1);

    }

    private void showTeamMenu() {
        // A fresh popup view and window are built on every title tap; popupWindow refers to the
        // latest one, which onClick checks.
        View popupView = getLayoutInflater().inflate(R.layout.layout_dialog_team, null);

        popupView.findViewById(R.id.team_tv_coach).setOnClickListener(this);
        popupView.findViewById(R.id.team_tv_keeper).setOnClickListener(this);
        popupView.findViewById(R.id.team_tv_back).setOnClickListener(this);
        popupView.findViewById(R.id.team_tv_midfield).setOnClickListener(this);
        popupView.findViewById(R.id.team_tv_vanguard).setOnClickListener(this);
        popupView.findViewById(R.id.team_tv_rent_player).setOnClickListener(this);

        // The final true makes the popup focusable, so it takes touches and key events while
        // shown.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // The x offset is measured from half the toolbar width: with a 1080 px toolbar and dpToPx
        // returning 246, it is 540 − 246 = 294 px. The y offset of −10 lifts the popup 10 px up
        // onto the toolbar.
        popupWindow.showAsDropDown(toolBar, (toolBar.getWidth() / 2) - AppUtils.dpToPx(this, 82.0F), -10);
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // Password saving is off; DOM storage and JavaScript are on for the team pages.
        settings.setSavePassword(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Page scripts reach MyJsInterface as the global object jsInterface; only methods marked
        // @JavascriptInterface are callable from them.
        webView.addJavascriptInterface(new MyJsInterface(), "jsInterface");
        webView.setWebChromeClient(new TeamWebChromeClient());
        webView.setWebViewClient(new TeamWebViewClient());
        webView.setDownloadListener(new TeamDownloadListener());
    }

    private void requestTeams() {
        // With no network, no request is made and the state view goes straight to state 3.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(this, getString(R.string.net_error));
            stateView.setPageState(3);
        } else {
            // Retrofit on Android delivers these callbacks on the main thread, so views are
            // updated directly inside them.
            request = RetrofitClient.createService(ApiService.class).getTeamList();
            request.enqueue(new Callback<TeamResEntity>() {
                @Override
                public void onFailure(Call<TeamResEntity> call, Throwable t) {
                    stateView.setPageState(3);
                }

                @Override
                public void onResponse(Call<TeamResEntity> call, Response<TeamResEntity> response) {
                    if (response != null && response.body() != null) {
                        if (response.body().success()) {
                            if (!ListUtils.isEmpty(response.body().list)) {
                                stateView.setPageState(0);

                                // Each team name maps to its URL. A name repeated in the list
                                // keeps the last URL, and an entry with a null name or URL is
                                // stored as it is.
                                List<TeamEntity> teamList = response.body().list;
                                if (teamList != null) {
                                    for (TeamEntity entity : teamList) {
                                        urlMap.put(entity.name, entity.url);
                                    }
                                }

                                // The page shown is the one named by the current toolbar title,
                                // which starts as team_title_default. A title with no URL leaves
                                // the WebView empty. This calls the WebView directly, so firstLoad
                                // keeps whatever value it already has.
                                String url = urlMap.get(toolBar.getCenterTitleTxt());
                                if (!TextUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                }
                            } else {
                                stateView.setPageState(2);
                            }
                        } else {
                            stateView.setPageState(3);
                        }
                    } else {
                        stateView.setPageState(3);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the monitoring agent before it is handled.
        UiEventCollector.callOnClick(v);
        // Each popup item sets the toolbar title to its position string, and that title is the key
        // looked up in urlMap below.
        switch (v.getId()) {
            case R.id.team_tv_coach:
                toolBar.setCenterText(getString(R.string.team_title_default));
                break;
            case R.id.team_tv_keeper:
                toolBar.setCenterText(getString(R.string.team_title_keeper));
                break;
            case R.id.team_tv_back:
                toolBar.setCenterText(getString(R.string.team_title_back));
                break;
            case R.id.team_tv_midfield:
                toolBar.setCenterText(getString(R.string.team_title_midfield));
                break;
            case R.id.team_tv_vanguard:
                toolBar.setCenterText(getString(R.string.team_title_vanguard));
                break;
            case R.id.team_tv_rent_player:
                toolBar.setCenterText(getString(R.string.team_title_rent_player));
                break;
            default:
                break;
        }

        // Only while the popup is showing: stop the current load, close the popup and load the
        // page for the new title. If the chosen title has no URL in urlMap, no new page is loaded
        // and the new title sits above the old content.
        if (popupWindow != null && popupWindow.isShowing()) {
            webView.stopLoading();
            popupWindow.dismiss();

            String teamname = toolBar.getCenterTitleTxt();
            String teamUrl = urlMap.get(teamname);

            if (!TextUtils.isEmpty(teamUrl)) {
                loadUrl(teamUrl);
            }
        }
    }

    @SuppressWarnings("unused")
    final class MyJsInterface {
        /**
         * javascript 调用此方法登录
         */
        @JavascriptInterface
        public void login() {

        }
    }

    final class TeamWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar is shown at that value; at 100 it is hidden until a later load
            // reports less.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    final class TeamWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The first page finished after a team switch becomes the bottom of the history, so
            // pressing back from it closes the screen instead of returning to the previous team's
            // pages.
            if (firstLoad) {
                webView.clearHistory();
                firstLoad = false;
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // A failed first load also consumes the flag, so a later successful page in the same
            // team does not clear history.
            if (firstLoad) {
                webView.clearHistory();
                firstLoad = false;
            }

            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the URL is non-empty and the view has no hit-test result, the URL is loaded in
            // this same WebView and true is returned. In every other case the default
            // WebViewClient decision is returned.
            boolean flag = true;
            WebView.HitTestResult hit = view.getHitTestResult();

            if (!TextUtils.isEmpty(url) && hit == null) {
                if (!url.startsWith("http")) {
                    view.loadUrl(url);
                } else {
                    view.loadUrl(url);
                }
            } else {
                flag = super.shouldOverrideUrlLoading(view, url);
            }

            return flag;
        }
    }

    class TeamDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled inside the WebView; the URL is handed off through the
            // intent built by WebViewUtils.buildViewIntent.
            Intent intent = WebViewUtils.buildViewIntent(url);
            startActivity(intent);
        }
    }

    private void loadUrl(String url) {
        // Clears the shown content and re-arms firstLoad before loading, so the next page that
        // finishes or fails resets the history.
        webView.clearView();
        firstLoad = true;
        webView.loadUrl(url);
    }
}

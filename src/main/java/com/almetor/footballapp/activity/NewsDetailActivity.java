/*
 * Shows one news article in a WebView, with the HTML fetched by a NewsDetailManager built from the
 * article id passed in the starting Intent. onCreate reads the extras and then sets up the
 * toolbar, state view and WebView in that order. initWebView attaches the WebView and progress bar
 * to the manager and starts the load, and the manager's callback either renders the HTML or
 * switches to the error state. onDestroy releases the manager and then the WebView.
 */
package com.almetor.footballapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.almetor.footballapp.R;
import com.almetor.footballapp.manager.newsdetail.NewsDetailManager;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.WebViewToolBarView;

public class NewsDetailActivity extends BaseActivity {

    private static String TAG = NewsDetailActivity.class.getSimpleName();
    private static String EXTRA_TITLE = "extra_title";
    private static String EXTRA_ARTICLE_ID = "extra_articleId";

    private String title;
    private String articleId;
    private Context context;
    private WebViewToolBarView toolBar;
    private WebView webView;
    private CommonStateView stateView;
    private ProgressBar progressBar;
    private NewsDetailManager detailManager;

    /**
     * Must run first in onCreate: initToolBar reads title, and initWebView and the retry listeners
     * use detailManager.
     */
    private void readIntentExtras() {
        context = this;
        title = getIntent().getStringExtra(EXTRA_TITLE);
        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);

        detailManager = new NewsDetailManager(this, articleId);
    }

    /**
     * Opens an article under a fixed default title.
     */
    public static void start(Context context, String articleId) {
        start(context, "星河新闻", articleId);
    }

    public static void start(Context context, String title, String articleId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    private void initToolBar() {
        toolBar = (WebViewToolBarView) findViewById(R.id.news_detail_tb);
        toolBar.setCenterText(title);
        toolBar.setOnBackClickListener(new WebViewToolBarView.OnBackClickListener() {
            @Override
            public void onBack() {
                // Back steps through pages visited inside the WebView before it closes the screen.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        toolBar.setOnRefreshClickListener(new WebViewToolBarView.OnRefreshClickListener() {
            @Override
            public void onRefresh() {
                if (webView != null && detailManager != null) {
                    detailManager.load();
                }
            }
        });
        toolBar.setOnCloseClickListener(new WebViewToolBarView.OnCloseClickListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                if (detailManager != null) {
                    detailManager.load();
                }
            }
        });
        // The state view stays on state 1 until the manager's callback sets 0 on content or 3 on
        // failure.
        stateView.setPageState(1);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.news_detail_web);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress_pb);
        detailManager.attach(webView, progressBar);
        detailManager.load();

        detailManager.setCallback(new NewsDetailManager.LoadCallback() {
            @Override
            public void onLoaded(String content) {
                // A callback can arrive after the screen has started closing; the isFinishing
                // check skips view updates then.
                if (isFinishing() == false) {
                    webView.clearView();
                    stateView.setPageState(0);
                    // The content is an HTML string, rendered as UTF-8 text/html with no base URL.
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError() {
                if (isFinishing() == false) {
                    webView.clearView();
                    stateView.setPageState(3);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        readIntentExtras();
        initToolBar();
        initStateView();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detailManager.destroy();
        // The WebView is emptied, destroyed and the field nulled, so the back and refresh
        // listeners, which test for null, stop using it. Any exception during this teardown is
        // ignored.
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
            }
        }
    }
}

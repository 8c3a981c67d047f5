/*
 * Generic in-app browser that reads a title and URL from the launching intent, shows the title in
 * the toolbar and loads the URL in a CustomWebView. The chrome client drives a progress bar and
 * replaces the title with the page's own once it is known. Link navigation is decided by
 * WebViewUtils.shouldOverrideUrl. Downloads are passed to an intent built by
 * WebViewUtils.buildViewIntent.
 */
package com.almetor.footballapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.WebViewUtils;
import com.almetor.footballapp.widget.CustomWebView;
import com.almetor.footballapp.widget.ToolBarView;

public class WebViewActivity extends BaseActivity {

    private ToolBarView toolBar;

    private CustomWebView webView;

    private ProgressBar progressBar;

    private String title;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            webView.destroy();
        }
    }

    private void init() {
        loadExtras();
        initViews();
    }

    private void loadExtras() {
        Intent intent = this.getIntent();
        // Either value is null when the launching intent did not carry it; both are used below as
        // they are.
        title = intent.getStringExtra("key_title");
        url = intent.getStringExtra("key_url");

    }

    private void initViews() {
        initToolBar();
        initWebView();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.web_view_header);
        // The left button closes the screen outright; it does not step back through the page
        // history.
        toolBar.setLeftIvResource(R.drawable.common_header_right_btn_selector);
        toolBar.setCenterTitleTxt(title);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                onBackClicked();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
    }

    private void initWebView() {
        webView = (CustomWebView) findViewById(R.id.web_view_content);
        // The clients and the download listener are attached before loadUrl so the first page's
        // progress, title and navigation events reach them.
        webView.setWebChromeClient(new WebViewChromeClientImpl());
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setDownloadListener(new WebViewDownloadListener());

        webView.loadUrl(url);
    }

    private void onBackClicked() {
        finish();
    }

    class WebViewClientImpl extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // This and the next two overrides only call the base class and add nothing of their
            // own.
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Whether a link loads in this view is left wholly to WebViewUtils.shouldOverrideUrl,
            // with this activity as context.
            return WebViewUtils.shouldOverrideUrl(WebViewActivity.this, view, url);
        }
    }

    class WebViewChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar is shown with the current percentage; at 100 it is hidden.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty page title keeps whatever the toolbar already shows, such as the title from
            // the intent.
            if (!TextUtils.isEmpty(title)) {
                toolBar.setCenterTitleTxt(title);
            }
        }
    }

    class WebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads leave the WebView: the URL goes into the intent from buildViewIntent,
            // which is passed to startActivity.
            Intent intent = WebViewUtils.buildViewIntent(url);
            startActivity(intent);
        }
    }
}

/*
 * Shows a web page in a WebView, with the title and URL taken from the launching intent, a toolbar
 * for back, refresh and close, and a progress bar fed by load progress. onCreate reads the extras
 * before building the toolbar and the WebView, because both use the title and URL. Page script can
 * call back into the app through a JavaScript bridge that opens native screens or returns the
 * access token as JSON. The bridge knows the current page only through pageUrl, which the
 * WebViewClient writes each time a page starts loading. Downloads are handed to another app
 * through a view intent.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ProgressBar;

import com.almetor.footballapp.R;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.ReloadEvent;
import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.LogUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.utils.WebViewUtils;
import com.almetor.footballapp.model.AddressEntity;
import com.almetor.footballapp.model.jsEntity.JsUserInfoEntity;
import com.almetor.footballapp.widget.WebViewToolBarView;

import java.util.ArrayList;

public class BrowserActivity extends BaseActivity {
    private static String logTag = BrowserActivity.class.getSimpleName();
    private WebViewToolBarView toolBar;
    /**
     * Opens the page with empty ticket info and a page source of 0, so finish() simply closes it.
     */
    public static void start(Context activityContext, String title, String url) {
        startWithTicket(activityContext, title, url, "", 0);
    }

    private String browserTitle;
    private String browserUrl;
    private String ticketInfo;
    private int pageFrom;



    /**
     * Reads the four extras under the same keys startWithTicket writes. A missing title or URL
     * leaves the field null, and a missing page source gives 0.
     */
    private void readIntentExtras() {
        Intent intentFromExterior = getIntent();
        browserTitle = intentFromExterior.getStringExtra("key_browser_title");
        browserUrl = intentFromExterior.getStringExtra("key_browser_url");
        ticketInfo = intentFromExterior.getStringExtra("key_ticket_info");
        pageFrom = intentFromExterior.getIntExtra("key_page_from", 0);

        LogUtils.logDebug(logTag, "--mBrowserUrl:" + browserUrl);
    }

    /**
     * A context that is not an Activity, such as an application or service context, has no task to
     * start into, so FLAG_ACTIVITY_NEW_TASK is added only in that case.
     */
    public static void startWithTicket(Context context, String browserTitle,
                                       String browserUrl, String ticketInfo, int fromPage) {
        Intent intent;
        intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("key_browser_title", browserTitle);
        intent.putExtra("key_browser_url", browserUrl);
        intent.putExtra("key_ticket_info", ticketInfo);
        intent.putExtra("key_page_from", fromPage);

        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Set to this activity in onCreate, and used by finish() and the bridge to start other
     * screens.
     */
    private Context activityContext;

    /**
     * Toolbar back, toolbar close, the back key and the bridge all end in this override, so the
     * -1234 rule applies to every way of leaving the page.
     */
    @Override
    public void finish() {
        // opened from outside the main flow: return to the main page
        if (pageFrom == -1234) {
            // The main screen is started before super.finish() is called.
            MainActivity.start(activityContext);
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Builds a view intent for the download URL with WebViewUtils and starts it, so another app
     * receives the file instead of the WebView. The user agent, disposition, MIME type and length
     * are not used.
     */
    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Intent intentView = WebViewUtils.buildViewIntent(url);
            startActivity(intentView);
        }
    }

    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * It is volatile because onPageStarted writes it on the UI thread while getInfo reads it on
     * the bridge thread. It stays null until the first page starts loading.
     */
    private volatile String pageUrl;

    private void initToolBar() {
        toolBar = (WebViewToolBarView) findViewById(R.id.toolbar);
        toolBar.setCenterText(browserTitle);
        // Back steps through the WebView history first and closes the screen only when there is no
        // earlier page. It follows the same rule as onBackPressed.
        toolBar.setOnBackClickListener(new WebViewToolBarView.OnBackClickListener() {
            @Override
            public void onBack() {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        // Refresh reloads the WebView's current URL rather than browserUrl, so the user stays on
        // the page they navigated to. Nothing happens while no URL is known.
        toolBar.setOnRefreshClickListener(new WebViewToolBarView.OnRefreshClickListener() {
            @Override
            public void onRefresh() {
                if (mWebView != null) {
                    String url = mWebView.getUrl();
                    if (!TextUtils.isEmpty(url))
                        mWebView.loadUrl(url);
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

    /**
     * The settings, the bridge and the clients are all attached before loadUrl, so the first page
     * already has storage, script, the bridge and progress reporting. An empty or missing URL
     * leaves the WebView blank.
     */
    private void initWebView() {
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_progress_pb);
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true); //H5本地存储
        webSettings.setJavaScriptEnabled(true); //H5交互允许
        mWebView.addJavascriptInterface(new MyJsInterface(), "hengdaapp"); // H5交互接口
        mWebView.setWebChromeClient(new ProgressChromeClient());
        mWebView.setWebViewClient(new PageWebViewClient());
        mWebView.setDownloadListener(new DownloadStartListener());
        if (!TextUtils.isEmpty(browserUrl)) {
            mWebView.loadUrl(browserUrl);
        }
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // getInfo runs on the bridge's own thread, where the WebView can't be asked its URL
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * Example: the first tap on an https link goes to WebViewUtils.shouldOverrideUrl and the
         * link is recorded. A second tap on the same link returns false, so the WebView loads it
         * itself. A tel: link fails the http test and goes to the helper every time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A web link seen before is left to the WebView itself; other schemes are handed on
            // every time.
            if (!visitedUrls.contains(url) || !url.startsWith("http")) {
                visitedUrls.add(url);
                return WebViewUtils.shouldOverrideUrl(BrowserActivity.this, view, url);
            }
            return false;
        }

        /**
         * Holds each URL that has been handed to the helper. Entries are only ever added, and
         * contains() scans the whole list.
         */
        ArrayList<String> visitedUrls = new ArrayList<>();

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * While progress is under 100 the bar is shown with the current percentage. At 100 it is
     * hidden, so it disappears only when a load completes.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    /**
     * The back key follows the same rule as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        LogUtils.logDebug(logTag, "--onCreate:");

        // activityContext must be set before the bridge or finish() can use it. readIntentExtras
        // must run before initToolBar and initWebView, which read browserTitle and browserUrl.
        activityContext = this;
        readIntentExtras();
        initToolBar();
        initWebView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logDebug(logTag, "--onRestart:");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logDebug(logTag, "--onStart:");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(logTag, "--onResume:");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(logTag, "--onPause:");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(logTag, "--onStop:");
    }

    /**
     * Removes the WebView's child views, destroys it and clears the field, so the back handlers,
     * which test for null, fall through to finish() afterwards. Any exception during this teardown
     * is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(logTag, "--onDestroy:");
        if (mWebView != null) {
            try {
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
            }
        }
    }


    /**
     * Result codes 1 and 2 share the reload branch through the case fall-through. Any other result
     * code leaves the page as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
            case 2: {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
            break;
        }
    }

    /**
     * Registration with EventBus follows attachment to the window, and unregister is paired with
     * detachment, not with onCreate and onDestroy.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);

    }

    final class MyJsInterface {
        /**
         * 打开一个新的页面
         *
         * @param type 页面类型， 0:新增、编辑收货地址 1:添加购买记录 2:刷新购买记录
         * @param info 页面附带的参数 例如添加地址传json格式的收货地址
         */
        @JavascriptInterface
        public void openPage(String type, String info) {
            // Type values other than "0", "1" and "2" do nothing.
            switch (type) {
                case "0": {
                    // If info does not parse into an AddressEntity, the editor opens for a new
                    // address instead of editing one. The numbers 1 and 2 are passed on to the
                    // started screens unchanged.
                    AddressEntity addressEntity = GsonUtils.fromJson(info, AddressEntity.class);
                    if (addressEntity != null) {
                        EditAddressActivity.startForEdit(activityContext, addressEntity, 1);
                    } else {
                        EditAddressActivity.start(activityContext, 1);
                    }
                }
                break;
                case "1": {
                    AddPurchasingActivity.start(activityContext, 2);
                }
                break;
                case "2": {
                    // Posts a ReloadEvent with position 3 and then closes this page. Because this
                    // goes through finish(), a page source of -1234 still leads to the main
                    // screen.
                    ReloadEvent reloadEvent = new ReloadEvent();
                    reloadEvent.position = 3;
                    EventBus.post(reloadEvent);
                    BrowserActivity.this.finish();
                }
                break;
            }
        }

        @JavascriptInterface
        public String getInfo(String type) {
            // Unknown types return an empty string rather than null. So does type "0" when no page
            // has started yet or the page is on another host.
            String result = "";
            switch (type) {
                case "0": {
                    // The token goes only to a page on the app's own host.
                    if (pageUrl != null && Uri.parse(AppUrls.baseUrl).getHost().equals(Uri.parse(pageUrl).getHost())) {
                        JsUserInfoEntity jsUserInfoEntity = new JsUserInfoEntity();
                        jsUserInfoEntity.accessToken = UserManager.getAccessToken();
                        result = GsonUtils.toJson(jsUserInfoEntity);
                    }
                }
                break;
                default:
                    break;
            }
            return result;
        }
    }
}

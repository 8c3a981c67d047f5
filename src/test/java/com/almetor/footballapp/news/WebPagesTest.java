/*
 * Tests the four WebView screens: the news article, the team pages, the browser with its
 * JavaScript bridge and the plain web page. Each test checks what a screen loads and calls its
 * WebViewClient, WebChromeClient, DownloadListener or bridge methods directly, as a page would.
 * start() aims a test's intent, extras included, at the screen class; started() reads what the
 * last action launched; bridge() calls a bridge method by name through reflection. Page state 0
 * means the page is shown and 3 the error state with its retry button.
 */
package com.almetor.footballapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.AddPurchasingActivity;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.EditAddressActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.NewsDetailActivity;
import com.almetor.footballapp.activity.TeamActivity;
import com.almetor.footballapp.activity.WebViewActivity;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.widget.CommonStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stub.StubServer;

/**
 * Pages shown in a WebView: the article, the team pages, the browser with its JS bridge, and the
 * plain web page. Robolectric's WebView runs no pages: the tests check what is loaded and call the
 * clients and the bridge as the WebView and a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Page addresses are built from this prefix; the bridge test also uses it to tell the app's
     * own pages from others.
     */
    private static final String HOST = "http://api.football.example/html/";

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    /**
     * Returns the class name for an explicit intent, otherwise the action and data joined by a
     * space, e.g. ACTION_VIEW then the URI, the form the browser test compares against.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass keeps the extras already on the intent and points it at the screen under test.
        return TestSupport.start(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    private static Object bridge(Activity browser, String method, String... args) throws Exception {
        // Fetches the object registered on the browser's WebView under the bridge name.
        Object js = shadowOf((WebView) browser.findViewById(R.id.web_view)).getJavascriptInterface("hengdaapp");
        // One String parameter per argument, so getMethod finds the overload matching the call,
        // e.g. two for openPage.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = js.getClass().getMethod(method, types);
        // Lets invoke reach the method even when the bridge's class is not public.
        m.setAccessible(true);
        return m.invoke(js, (Object[]) args);
    }

    @Test
    public void articleLoadsByIdAndRefreshesAfterAnError() {
        NewsDetailActivity detail = start(NewsDetailActivity.class, new Intent()
                .putExtra("extra_title", "新闻公告").putExtra("extra_articleId", "b002"));
        CommonStateView state = (CommonStateView) detail.findViewById(R.id.stateView);
        // The article loads by its id on start, and the state view reaches 0 once it is in.
        TestSupport.waitState(state, 0);
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.news_detail_web));
        // The article arrives as HTML through loadDataWithBaseURL, so the check reads that data.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h2>球场安检须知</h2>"));
        assertEquals("新闻公告", ((TextView) detail.findViewById(R.id.center_title_tv)).getText().toString());

        // Only the refresh's request fails: error state, then the retry loads the article again.
        server.football.failNext("app/billbord.do");
        detail.findViewById(R.id.refresh_iv).performClick();
        TestSupport.waitState(state, 3);
        state.findViewById(R.id.retry).performClick();
        TestSupport.waitState(state, 0);

        // With history present, previous goes back once and keeps the screen; close finishes it.
        web.setCanGoBack(true);
        detail.findViewById(R.id.previous_iv).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.close_iv).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void teamPageFollowsTheTitleAndItsPopup() {
        // opened offline: the error state, whose retry loads the teams once back online
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline at start, the team screen is in error state 3 at once, with nothing to wait for.
        shadowOf(cm).setActiveNetworkInfo(null);
        TeamActivity team = start(TeamActivity.class, new Intent());
        CommonStateView state = (CommonStateView) team.findViewById(R.id.team_state_view);
        assertEquals(3, state.getPageState());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry after coming back online loads the default coach page.
        state.findViewById(R.id.retry).performClick();
        TestSupport.waitState(state, 0);
        ShadowWebView web = shadowOf((WebView) team.findViewById(R.id.team_web_view_content));
        assertEquals(HOST + "team/coach.html", web.getLastLoadedUrl());

        // Tapping the title opens the section popup; choosing the keeper entry renames the title,
        // loads the keeper page and dismisses the popup.
        team.findViewById(R.id.team_center_title_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.team_tv_keeper).performClick();
        assertEquals("守门员", ((TextView) team.findViewById(R.id.team_center_title_tv)).getText().toString());
        assertEquals(HOST + "team/keeper.html", web.getLastLoadedUrl());
        assertFalse(popup.isShowing());

        // Refresh reloads the current page once.
        team.findViewById(R.id.team_refresh_iv).performClick();
        assertEquals(1, web.getReloadInvocations());
        web.setCanGoBack(true);
        team.findViewById(R.id.team_previous_iv).performClick();
        assertEquals(1, web.getGoBackInvocations());
        team.findViewById(R.id.team_close_iv).performClick();
        assertTrue(team.isFinishing());
    }

    @Test
    public void browserShowsThePageAndHandsOtherSchemesAndDownloadsOn() {
        BrowserActivity browser = start(BrowserActivity.class, new Intent()
                .putExtra("key_browser_title", "俱乐部").putExtra("key_browser_url", HOST + "club/index.html"));
        WebView view = (WebView) browser.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertEquals(HOST + "club/index.html", web.getLastLoadedUrl());
        assertEquals("俱乐部", ((TextView) browser.findViewById(R.id.center_title_tv)).getText().toString());

        View progress = browser.findViewById(R.id.web_view_progress_pb);
        // Below 100 the progress bar shows; at 100 it hides.
        web.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Web links are taken over (true) and loaded in the same view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, HOST + "club/vip.html"));
        assertEquals(HOST + "club/vip.html", web.getLastLoadedUrl());
        // Other schemes are handed to the system as an ACTION_VIEW intent; the second call shows
        // this happens every time, not only the first.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "kanjian21cn://live/1"));
        assertEquals(Intent.ACTION_VIEW + " kanjian21cn://live/1", started(browser));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "kanjian21cn://live/1"));
        assertEquals(Intent.ACTION_VIEW + " kanjian21cn://live/1", started(browser));
        // A download is also passed on as ACTION_VIEW for its URL.
        web.getDownloadListener().onDownloadStart(HOST + "a.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals(Intent.ACTION_VIEW + " " + HOST + "a.apk", started(browser));

        // Previous goes back while there is history and finishes the browser once there is none.
        web.setCanGoBack(true);
        browser.findViewById(R.id.previous_iv).performClick();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        browser.findViewById(R.id.previous_iv).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void bridgeOpensFormsHandsOverTheTokenAndGoesBack() throws Exception {
        // A stored token gives getInfo something to return.
        UserManager.setAccessToken("seed-token-13800138000");
        // The main screen is started first because openPage 2 moves its pager.
        MainActivity main = start(MainActivity.class, new Intent());
        BrowserActivity browser = start(BrowserActivity.class, new Intent().putExtra("key_browser_url", HOST + "wap/entrance.html"));
        WebView view = (WebView) browser.findViewById(R.id.web_view);
        // A page started under a different host gets an empty answer from getInfo 0.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://pages.example/wap/entrance.html", null);
        assertEquals("", bridge(browser, "getInfo", "0"));
        shadowOf(view).getWebViewClient().onPageStarted(view, HOST + "wap/entrance.html", null);
        // Under the stub host, getInfo 0 returns the token as JSON, while kind 1 returns empty.
        assertEquals("{\"accessToken\":\"seed-token-13800138000\"}", bridge(browser, "getInfo", "0"));
        assertEquals("", bridge(browser, "getInfo", "1"));
        // openPage 0 parses the JSON and opens the address editor with its fields as extras, such
        // as the name checked below.
        bridge(browser, "openPage", "0", "{\"id\":7,\"name\":\"张伟\",\"province\":\"广东省\",\"city\":\"广州市\"}");
        Intent edit = shadowOf(browser).getNextStartedActivity();
        assertEquals(EditAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("张伟", edit.getStringExtra("name"));
        bridge(browser, "openPage", "1", "");
        assertEquals(AddPurchasingActivity.class.getName(), started(browser));
        // openPage 2 closes the browser and switches the main screen's pager to item 3.
        bridge(browser, "openPage", "2", "");
        assertTrue(browser.isFinishing());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void webViewPageLoadsItsUrlAndTakesThePageTitle() {
        WebViewActivity page = start(WebViewActivity.class, new Intent()
                .putExtra("key_title", "规则").putExtra("key_url", HOST + "rules/ticketRules.html"));
        WebView view = (WebView) page.findViewById(R.id.web_view_content);
        // The URL extra is loaded as given, and the title extra is shown until the page reports
        // its own title.
        assertEquals(HOST + "rules/ticketRules.html", shadowOf(view).getLastLoadedUrl());
        TextView title = (TextView) page.findViewById(R.id.tool_bar_center_title_tv);
        assertEquals("规则", title.getText().toString());
        // A page title from the WebChromeClient replaces the extra's title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "规则说明");
        assertEquals("规则说明", title.getText().toString());
        // The toolbar's left icon finishes the screen.
        page.findViewById(R.id.tool_bar_left_iv).performClick();
        assertTrue(page.isFinishing());
    }
}

/*
 * Exercises the news tab of the main screen against the stub server. It covers paging of the news
 * list, pull to refresh, the top-news slider, the notice ticker, the next-match card, error and
 * retry paths, and how long the stored notice list is trusted. open() starts MainActivity and
 * keeps it and its list in fields that rows() and waitRows() read, so open must run before either.
 * setUp pins the version the stub reports and overwrites the notice, top-news and ad caches, so
 * each test starts from what the server returns unless it writes a cache itself.
 */
package com.almetor.footballapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.BulletinActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.NewsDetailActivity;
import com.almetor.footballapp.adapter.BaseListAdapter;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.NoticeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * The news tab: paged list, pull to refresh, top-news slider, notice ticker, next-match card, error
 * states and the caches behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    private StubServer server;
    /**
     * Set by open(), which the cache test calls again for every new screen it opens.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.football.setLatestVersionCode(1);
        for (String key : new String[]{"key_main_notice_list_cache", "key_main_news_top_list_cache", "key_main_ad_list_cache"}) {
            SpUtils.putString(key, "");
        }
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    private void open() {
        main = TestSupport.start(MainActivity.class, null);
        list = (RecyclerView) main.findViewById(R.id.news_rv);
    }

    /** Header + rows + footer. */
    private int rows() {
        // The adapter counts a header and a footer around the rows, so 22 items mean 20 rows and a
        // list emptied of rows gives 0.
        return list.getAdapter().getItemCount() - 2;
    }

    /**
     * Polls rows() until it equals n, for up to 10 seconds of idling.
     */
    private void waitRows(final int n) {
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return rows() == n;
            }
        }, 10000);
    }

    @Test
    public void newsTabShowsPagesSliderTickerAndMatch() throws Exception {
        open();
        // Page 1 brings 20 rows; the ticker and the match card are filled by their own loads, so
        // they are waited on separately.
        waitRows(20);
        final View ticker = main.findViewById(R.id.news_list_header_notice_tv);
        final View match = main.findViewById(R.id.news_list_competition_item);
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return ticker.getVisibility() == View.VISIBLE && match.getVisibility() == View.VISIBLE;
            }
        }, 10000);
        assertEquals("公告：关于新赛季套票续订的公告", ((TextView) ticker).getText().toString());
        assertEquals("泰山队", ((TextView) match.findViewById(R.id.tv_item_competition_team_name1)).getText().toString());
        assertEquals("0:1", ((TextView) match.findViewById(R.id.iv_item_competition_score)).getText().toString());

        // Tapping the ticker opens the full notice list.
        ticker.performClick();
        assertEquals(BulletinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((ViewPager) main.findViewById(R.id.slider_pager)).getChildAt(0).performClick();
        // The first slide opens the browser with its page address and a title passed as extras.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("http://api.football.example/html/news/top1.html", browser.getStringExtra("key_browser_url"));
        assertEquals("媒体聚焦", browser.getStringExtra("key_browser_title"));
        // Position 0 is the header, so the first news row is at 1; the short idle lets it be laid
        // out before its holder is looked up.
        list.scrollToPosition(1);
        TestSupport.idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n001", article.getStringExtra("extra_articleId"));

        // scrolling to the end loads page 2 (5 rows), the last
        list.scrollBy(0, 100000);
        // Page 2 adds 5 rows for 25; the second scroll then adds none, as page 2 was the last.
        waitRows(25);
        list.scrollBy(0, 100000);
        TestSupport.idle(300);
        assertEquals(25, rows());

        // the header scrolled off and back: the ticker starts over and turns again
        list.scrollToPosition(0);
        // The header view may be detached while the list scrolls back, hence the null check; once
        // it is bound again the ticker moves on to the next notice.
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                View shown = main.findViewById(R.id.news_list_header_notice_tv);
                return shown != null && ((TextView) shown).getText().toString().equals("公告：球场安检须知");
            }
        }, 10000);

        // pull to refresh reloads page 1; an empty page 1 empties the list, and the spinner stops
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.news_sr);
        // Set by hand so the check below shows the screen stopped the spinner once page 1 came
        // back.
        pull.setRefreshing(true);
        TestSupport.pullToRefresh(pull);
        waitRows(20);
        assertTrue(!pull.isRefreshing());
        // With this feed emptied, the next pull gets an empty page 1, which clears all rows.
        server.football.clear("100289c");
        pull.setRefreshing(true);
        TestSupport.pullToRefresh(pull);
        waitRows(0);
        assertTrue(!pull.isRefreshing());

        // notices taken away: the ticker hides, and its next turn shows nothing
        NoticeView shown = (NoticeView) main.findViewById(R.id.news_list_header_notice_tv);
        // With the notices set to null, the next turn leaves the ticker hidden.
        shown.setNotices(null);
        shown.showNext();
        assertEquals(View.GONE, shown.getVisibility());
    }

    /**
     * A cached notice list is shown (also when the top news comes from its cache in the same pass),
     * and only fetched again once it is older than 15 minutes, or on a pull to refresh.
     */
    @Test
    public void noticeCacheHoldsFifteenMinutes() throws Exception {
        // Ages in minutes against the 15-minute limit: 14 sets lastModified 840000 ms in the past,
        // still fresh, and 16 sets it 960000 ms back, stale. The 14 case runs twice, so the second
        // open in the same test sees whatever the first left in the other caches.
        for (int age : new int[]{14, 14, 16}) {
            SpUtils.putString("key_main_notice_list_cache", "{\"ret\":0,\"lastModified\":"
                    + (System.currentTimeMillis() - age * 60000L) + ",\"list\":[{\"title\":\"缓存公告\"}]}");
            // Each pass opens a new screen that reads the cache rewritten just above.
            open();
            waitRows(20);
            final TextView ticker = (TextView) main.findViewById(R.id.news_list_header_notice_tv);
            if (age < 15) {
                // After 1.5 seconds the cached notice still shows, so no fetch replaced it; only
                // the pull below brings the server's notice.
                TestSupport.idle(1500);
                assertEquals("公告：缓存公告", ticker.getText().toString());
                TestSupport.pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.news_sr));
            }
            // On the stale pass the server's notice arrives without a pull; on the fresh passes it
            // arrives after the pull.
            TestSupport.idleUntil(new TestSupport.Condition() {
                @Override
                public boolean holds() {
                    return ticker.getText().toString().equals("公告：关于新赛季套票续订的公告");
                }
            }, 10000);
        }
    }

    @Test
    public void failedLoadsShowTheErrorStateOrTheFooterAndRetry() {
        // The first page request fails, so the tab opens on error state 3.
        server.football.failNext("app/homeNews.do");
        open();
        CommonStateView state = (CommonStateView) main.findViewById(R.id.news_state_view);
        TestSupport.waitState(state, 3);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Retrying with no network only shows the not-available toast.
        state.findViewById(R.id.retry).performClick();
        assertEquals(main.getString(R.string.net_not_available), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, retry loads page 1 and the state view returns to 0.
        state.findViewById(R.id.retry).performClick();
        waitRows(20);
        assertEquals(0, state.getPageState());

        // Now page 2 fails, which shows in the footer as state 3 while the rows already loaded
        // stay.
        server.football.failNext("app/homeNews.do");
        list.scrollBy(0, 100000);
        final BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return adapter.getFooterState() == 3;
            }
        }, 10000);
        // The footer is the last adapter item; it is scrolled into view and laid out before its
        // holder is tapped, which retries page 2.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestSupport.idle(100);
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        waitRows(25);
        // After the retry all 25 rows are in and the footer reads 2, the end.
        assertEquals(2, adapter.getFooterState());
    }
}

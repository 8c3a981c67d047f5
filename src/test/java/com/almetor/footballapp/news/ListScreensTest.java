/*
 * Drives the four list screens reached from the official tab (media, notices, matches and
 * rankings) against the stub server under Robolectric. It checks paging, footer and page states,
 * error handling and which article a row opens. Each test starts its screen through TestSupport,
 * waits on adapter counts or state values, and then taps, scrolls or pulls. setUp resets the two
 * rank-list caches before every test, and closeScreens tears every screen down after it. In these
 * tests page state 0 goes with shown content, 2 with an empty first page and 3 with the offline
 * error, and footer or load state 2 with a list that has reached its end.
 */
package com.almetor.footballapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.BulletinActivity;
import com.almetor.footballapp.activity.CompetitionActivity;
import com.almetor.footballapp.activity.CompetitionCountActivity;
import com.almetor.footballapp.activity.MediaActivity;
import com.almetor.footballapp.activity.NewsDetailActivity;
import com.almetor.footballapp.adapter.BaseListAdapter;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.widget.CommonStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * The lists the official tab opens: media, notices, matches and rankings.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Obtained fresh in setUp; tests use its football stub to fail or empty an endpoint before the
     * screen asks for it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Overwrites both stored rank lists before each test, so what one test's rankings screen
        // stored doesn't carry into the next.
        SpUtils.putString("key_main_competition_team_rank_list_cache", "");
        SpUtils.putString("key_main_competition_shooter_rank_list_cache", "");
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    /** Taps the row at this position and returns the article it opened. */
    private static Intent tapRow(Activity activity, RecyclerView list, int position) {
        // The row must already be laid out, since findViewHolderForAdapterPosition returns null
        // for a position that isn't bound.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Reads the intent the click started from the activity's shadow; the assertion below fails
        // the test if the row opened anything but the article screen.
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        return article;
    }

    @Test
    public void mediaListPagesToItsEndAndOpensTheArticle() throws Exception {
        MediaActivity media = TestSupport.start(MediaActivity.class, null);
        RecyclerView list = (RecyclerView) media.findViewById(R.id.media_rv);
        // The first page is in once the adapter counts 21 items; page 2 later takes it to 26, five
        // more.
        TestSupport.waitCount(list, 21);
        Intent article = tapRow(media, list, 0);
        assertEquals("媒体聚焦", article.getStringExtra("extra_title"));
        assertEquals("n001", article.getStringExtra("extra_articleId"));
        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        TestSupport.waitCount(list, 26);
        // Footer state 2 marks the list as finished, so no further page is requested.
        assertEquals(2, ((BaseListAdapter) list.getAdapter()).getFooterState());

        // a failed pull keeps the rows and stops the spinner
        SwipeRefreshLayout pull = (SwipeRefreshLayout) media.findViewById(R.id.media_sr);
        // Only the next request to this path fails, so the pull that follows gets an error while
        // later requests succeed again.
        server.football.failNext("app/homeNews.do");
        TestSupport.pullUntilSettled(pull);
        // The 26 items loaded before the failed pull all remain.
        assertEquals(26, list.getAdapter().getItemCount());

        // a pull whose page 1 comes back empty empties the list and stops the spinner
        server.football.clear("100289c");
        // The spinner is switched on first so the assertion below shows the screen itself turned
        // it off.
        pull.setRefreshing(true);
        TestSupport.pullToRefresh(pull);
        // One item is left, not zero, once the emptied page 1 replaces the rows.
        TestSupport.waitCount(list, 1);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void noticeListShowsItsPageAndOpensTheArticle() {
        BulletinActivity bulletin = TestSupport.start(BulletinActivity.class, null);
        RecyclerView list = (RecyclerView) bulletin.findViewById(R.id.recycler_view);
        TestSupport.waitCount(list, 7);
        // Seven items and a load state of 2 straight away: this one page is all the notice list
        // has.
        assertEquals(2, ((BaseListAdapter) list.getAdapter()).getLoadState());
        Intent article = tapRow(bulletin, list, 1);
        assertEquals("新闻公告", article.getStringExtra("extra_title"));
        assertEquals("b002", article.getStringExtra("extra_articleId"));
    }

    @Test
    public void emptyFirstPagesShowTheEmptyState() {
        // Emptying both feeds up front gives each of the two screens an empty first page.
        server.football.clear("100290c");
        server.football.clear("games");
        BulletinActivity bulletin = TestSupport.start(BulletinActivity.class, null);
        TestSupport.waitState((CommonStateView) bulletin.findViewById(R.id.common_state_view), 2);
        CompetitionActivity matches = TestSupport.start(CompetitionActivity.class, null);
        CommonStateView state = (CommonStateView) matches.findViewById(R.id.competition_state_view);
        TestSupport.waitState(state, 2);
        // The empty matches screen also sets its own tip text, which is checked here.
        assertEquals("暂无赛事", ((TextView) state.findViewById(R.id.tipTitle)).getText().toString());
    }

    @Test
    public void matchListPagesToItsEnd() {
        CompetitionActivity matches = TestSupport.start(CompetitionActivity.class, null);
        RecyclerView list = (RecyclerView) matches.findViewById(R.id.race_rv);
        TestSupport.waitCount(list, 8);
        // State 0: the list is shown, not the state view.
        assertEquals(0, ((CommonStateView) matches.findViewById(R.id.competition_state_view)).getPageState());
        list.scrollBy(0, 100000);
        final BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
        // Waits up to 10 seconds for load state 2; the count staying at 8 then shows the scroll
        // found nothing beyond the first page.
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return adapter.getLoadState() == 2;
            }
        }, 10000);
        assertEquals(8, adapter.getItemCount());
    }

    @Test
    public void offlineMatchListToastsAndShowsTheErrorState() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, right after start the matches screen has shown the not-available
        // toast and put its state view into error state 3, with nothing to wait for.
        shadowOf(cm).setActiveNetworkInfo(null);
        CompetitionActivity matches = TestSupport.start(CompetitionActivity.class, null);
        assertEquals("当前网络不可用,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((CommonStateView) matches.findViewById(R.id.competition_state_view)).getPageState());
    }

    @Test
    public void rankingsShowPointsAndScorersOnTwoTabs() {
        CompetitionCountActivity ranks = TestSupport.start(CompetitionCountActivity.class, null);
        RecyclerView list = (RecyclerView) ranks.findViewById(R.id.competition_count_content);
        TestSupport.waitCount(list, 6);
        // A short idle lets the header visibility settle after the rows arrive, before it and the
        // first row are read.
        TestSupport.idle(60);
        assertEquals(View.VISIBLE, ranks.findViewById(R.id.team_score_header).getVisibility());
        // The fourth score column of the first row holds 31 on the points tab and 11 on the
        // scorers tab.
        assertEquals("31", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_competition_score_text4)).getText().toString());
        // The second tab swaps the list to scorers: five items, and the points header gives way to
        // the scorers header.
        ranks.findViewById(R.id.rb_top_title2_tab2).performClick();
        TestSupport.waitCount(list, 5);
        TestSupport.idle(60);
        assertEquals(View.GONE, ranks.findViewById(R.id.team_score_header).getVisibility());
        assertEquals(View.VISIBLE, ranks.findViewById(R.id.team_shooter_header).getVisibility());
        assertEquals("11", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_competition_score_text4)).getText().toString());
    }
}

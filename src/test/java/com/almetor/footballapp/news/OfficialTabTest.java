/*
 * Checks the official tab of the main screen. Its menu grid fills from the stored menu and then
 * from the stub server, and each tile opens the screen or web page its code maps to. A failed
 * fetch leaves either the stored menu in place or, with none stored, the error state with a
 * working retry. open() starts MainActivity, moves its pager to the official tab and keeps the
 * grid in a field that tap() reads, so open comes first.
 */
package com.almetor.footballapp.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.BulletinActivity;
import com.almetor.footballapp.activity.CompetitionActivity;
import com.almetor.footballapp.activity.CompetitionCountActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.MediaActivity;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.widget.CommonStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The official tab: the menu grid (cached first, then fetched) and what each tile opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialTabTest {

    private StubServer server;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.football.setLatestVersionCode(1);
        // Overwrites the stored menu so that only the test that writes its own sees a cached grid.
        SpUtils.putString("key_main_official_list_cache", "");
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    private void open() {
        main = TestSupport.start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        grid = (RecyclerView) main.findViewById(R.id.main_team_rv);
    }

    /** Taps the tile at this adapter position and returns what it started. */
    private Intent tap(int position) {
        // The tile is scrolled into view and given a short idle so its holder is bound before it
        // is clicked.
        grid.scrollToPosition(position);
        TestSupport.idle(60);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void gridOpensWhatEachCodeSays() {
        open();
        // Eight items: the header at position 0 and seven tiles at 1 to 7.
        TestSupport.waitCount(grid, 8);
        String[] opens = {MediaActivity.class.getName(), CompetitionActivity.class.getName(),
                BulletinActivity.class.getName()};
        for (int i = 0; i < opens.length; i++) {
            // Tiles 1 to 3 open native screens, in this order.
            assertEquals(opens[i], tap(i + 1).getComponent().getClassName());
        }
        String[] urls = {"club/index.html", "team/coach.html", "club/vip.html", "club/shop.html"};
        for (int i = 0; i < urls.length; i++) {
            // Tiles 4 to 7 open the browser, each with its page under the stub host.
            Intent web = tap(i + 4);
            assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://api.football.example/html/" + urls[i], web.getStringExtra("key_browser_url"));
        }
        grid.scrollToPosition(0);
        TestSupport.idle(60);
        // The header is a tap target of its own and opens the rankings screen.
        main.findViewById(R.id.main_team_header_rly).performClick();
        assertEquals(CompetitionCountActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The cached menu shows at once; a failed fetch behind it leaves it in place. */
    @Test
    public void cachedMenuShowsWhileItsFetchFails() {
        // A one-tile cached menu whose code maps to the media list.
        SpUtils.putString("key_main_official_list_cache", "{\"ret\":0,\"list\":[{\"name\":\"缓存\",\"code\":\"NEWS\",\"order\":1}]}");
        server.football.failNext("app/topMenu.do");
        open();
        TestSupport.idle(1000);
        // Two items, the header plus the cached tile, with state 0: the failed fetch left the
        // cached menu in place.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(0, ((CommonStateView) main.findViewById(R.id.main_team_state_view)).getPageState());
        assertEquals(MediaActivity.class.getName(), tap(1).getComponent().getClassName());
    }

    @Test
    public void failedMenuShowsTheErrorStateAndRetryLoadsIt() {
        server.football.failNext("app/topMenu.do");
        open();
        CommonStateView state = (CommonStateView) main.findViewById(R.id.main_team_state_view);
        // With no stored menu, the failed fetch leaves error state 3, and retry then loads the
        // full grid.
        TestSupport.waitState(state, 3);
        state.findViewById(R.id.retry).performClick();
        TestSupport.waitCount(grid, 8);
        assertEquals(0, state.getPageState());
    }
}

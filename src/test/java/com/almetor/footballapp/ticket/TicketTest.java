/*
 * Covers the ticket tab in MainActivity and SessionTicketActivity, whose rows are the sale stages
 * the StubServer returns. login(int) writes token, login state, bind status and member JSON
 * straight into UserManager, so screens see a bound old member without a login round trip;
 * PurchasingTest reuses it. open() waits for the stage load to finish and row() reads laid-out
 * rows by index. Tests move the screen between states through UserManager flags, LoginManager and
 * EventBus events, pull to refresh and a changed server token, and follow each tap through the
 * next started Intent.
 */
package com.almetor.footballapp.ticket;

import static com.almetor.footballapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.AuthIdentifyActivity;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.LoginActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.SessionTicketActivity;
import com.almetor.footballapp.event.EventBus;
import com.almetor.footballapp.event.PageStateEvent;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;
import com.cn21.ued.apm.state.ApmState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.Map;

import stub.StubServer;

/**
 * The ticket tab and the season tickets: stages from ticket/strategy on the stand-in, seeded one
 * ended, one on sale (limit 800) and one not started (limit 0).
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    /**
     * Lets tests change the seeded user on the server, such as its token.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Every test starts logged in, bound and with 1200 points, above the on-sale stage's limit
        // of 800.
        login(1200);
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    /**
     * Package-visible and static so PurchasingTest can call it; score sets the member's points,
     * which decide whether buying is allowed.
     */
    static void login(int score) {
        // The token the server's seeded user expects; expiredTokenLogsOut changes the server side
        // so this value no longer matches.
        UserManager.setAccessToken("seed-token-13800138000");
        // 0 is the logged-in state and bind status 1 the bound one; tests set 1 and 0 respectively
        // to reach the login and bind prompts.
        UserManager.setLoginState(0);
        UserManager.setBindStatus(1);
        UserManager.setUserInfo("{\"ret\":0,\"vipName\":\"张伟\",\"vipPhone\":\"88000001\",\"isOldVip\":1,\"score\":" + score + "}");
    }

    private static Intent next(Activity a) {
        // Each call takes the next started Intent off the shadow's queue, so successive taps are
        // read in order.
        return shadowOf(a).getNextStartedActivity();
    }

    private SessionTicketActivity open() {
        final SessionTicketActivity a = TestSupport.start(SessionTicketActivity.class, null);
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // Either the list is shown (state view gone) or a prompt title has text; both end
                // the load.
                return a.findViewById(R.id.ticket_state_view).getVisibility() == View.GONE
                        || text(a, R.id.tipTitle).length() > 0;
            }
        }, 10000);
        TestSupport.idle(100);
        return a;
    }

    private static View row(SessionTicketActivity a, int i) {
        // Child index equals list position only while all rows are laid out; the three stage rows
        // fit.
        return ((RecyclerView) a.findViewById(R.id.ticket_list_rv)).getChildAt(i);
    }

    @Test
    public void tabRowsOpenSeasonTicketsVipZoneAndMall() {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        TestSupport.idle(100);
        LinkedList<?> events = (LinkedList<?>) ApmState.pendingCustomEvents;
        // Holding the list's lock over the click and the read keeps any other thread that syncs on
        // it from changing the list between the two.
        synchronized (events) {
            main.findViewById(R.id.ticket_all_session_ticket_item).performClick();
            // The season-ticket row records a custom APM event before opening the screen.
            assertEquals("ticket_buy_click", ((Map<?, ?>) events.getLast()).get("eventId"));
        }
        assertEquals(SessionTicketActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.ticket_all_vip_item).performClick();
        Intent vip = next(main);
        assertEquals(BrowserActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP row opens BrowserActivity with the card-intro page passed in key_browser_url.
        assertEquals("http://api.football.example/html/wap/cardIntro.html", vip.getStringExtra("key_browser_url"));

        main.findViewById(R.id.ticket_all_single_ticket_item).performClick();
        // The single-ticket row opens an outside mall page through the same browser extra.
        assertEquals("http://mticket.club.example/index.do", next(main).getStringExtra("key_browser_url"));
    }

    @Test
    public void notLoggedInAsksToLogInAndNotBoundAsksToBind() {
        UserManager.setLoginState(1);
        SessionTicketActivity a = open();
        assertEquals("请先登录", text(a, R.id.tipTitle));
        a.findViewById(R.id.tipBtn).performClick();
        Intent login = next(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told by key_page_flag 1 where it was opened from.
        assertEquals(1, login.getIntExtra("key_page_flag", 0));

        UserManager.setLoginState(0);
        UserManager.setBindStatus(0);
        a = open();
        // Logged in but not bound, the same prompt button turns into the identity check.
        assertEquals("去认证", text(a, R.id.tipBtn));
        a.findViewById(R.id.tipBtn).performClick();
        assertEquals(AuthIdentifyActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void boundShowsStagesAndBuyOpensTheEntranceWithTheStage() {
        SessionTicketActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.ticket_state_view).getVisibility());
        // One row for each seeded stage.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.ticket_list_rv)).getAdapter().getItemCount());

        assertEquals("已结束", text(row(a, 0), R.id.ticket_state_tv));
        // The ended stage hides its buy button but keeps its space; the not-started one shows it
        // disabled.
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.ticket_buy_btn).getVisibility());
        // The state text ends with " | " and the stage status, so only the suffix is checked.
        assertTrue(text(row(a, 1), R.id.ticket_state_tv).endsWith(" | 进行中"));
        assertEquals("老会员积分购票", text(row(a, 1), R.id.ticket_stage_name_tv));
        assertTrue(text(row(a, 2), R.id.ticket_state_tv).endsWith(" | 未开始"));
        assertFalse(row(a, 2).findViewById(R.id.ticket_buy_btn).isEnabled());

        View buy = row(a, 1).findViewById(R.id.ticket_buy_btn);
        assertTrue(buy.isEnabled());
        buy.performClick();
        Intent page = next(a);
        assertEquals("套票购买", page.getStringExtra("key_browser_title"));
        // The buy link carries the stage as query parameters: its name, its limit 800 as codeLimit
        // and allowSelectSeat 1.
        Uri url = Uri.parse(page.getStringExtra("key_browser_url"));
        assertEquals("/html/wap/entrance.html", url.getPath());
        assertEquals("老会员积分购票", url.getQueryParameter("stageName"));
        assertEquals("800", url.getQueryParameter("codeLimit"));
        assertEquals("1", url.getQueryParameter("allowSelectSeat"));

        // The rules link is the toolbar's right text, shown only while the list can load; the
        // expired-token test sees it gone.
        TextView rules = ((ToolBarView) a.findViewById(R.id.session_ticket_header)).getRightTxt();
        assertEquals(View.VISIBLE, rules.getVisibility());
        rules.performClick();
        page = next(a);
        assertEquals("规则说明", page.getStringExtra("key_browser_title"));
        assertEquals("http://api.football.example/html/rules/ticketRules.html", page.getStringExtra("key_browser_url"));
    }

    /** Pull to refresh reloads the stages, and the buy button follows the member's points. */
    @Test
    public void pullReloadsAndTooFewPointsDisableBuy() throws Exception {
        final SessionTicketActivity a = open();
        assertTrue(row(a, 1).findViewById(R.id.ticket_buy_btn).isEnabled());

        // 799 points is one below the on-sale stage's limit of 800.
        login(799);
        // Pulling reloads the stages and evaluates the buy buttons again with the new member info.
        TestSupport.pullUntilSettled((SwipeRefreshLayout) a.findViewById(R.id.ticket_list_sl));
        TestSupport.idle(100);
        View buy = row(a, 1).findViewById(R.id.ticket_buy_btn);
        assertFalse(buy.isEnabled());
        // A disabled buy button also changes its label, so the reason is visible.
        assertEquals("积分不足", ((TextView) buy).getText().toString());
    }

    @Test
    public void loginLogoutAndBindEventsRefreshTheScreen() {
        UserManager.setLoginState(1);
        SessionTicketActivity a = open();
        login(1200);
        // Posting through LoginManager makes the open screen reload by itself; login() has already
        // set the state back to logged in.
        LoginManager.getInstance().postEvent(0, 6);
        TestSupport.idle(500);
        assertEquals(View.GONE, a.findViewById(R.id.ticket_state_view).getVisibility());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.ticket_list_rv)).getChildCount());

        // The logout prompt is asserted without idling, so it is applied synchronously on this
        // thread.
        LoginManager.getInstance().logout(0);
        assertEquals("请先登录", text(a, R.id.tipTitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ticket_state_view).getVisibility());

        login(1200);
        PageStateEvent bound = new PageStateEvent();
        bound.state = 1;
        // A page-state event with state 1 on EventBus also makes the screen reload.
        EventBus.post(bound);
        TestSupport.idle(500);
        assertEquals(View.GONE, a.findViewById(R.id.ticket_state_view).getVisibility());
    }

    @Test
    public void expiredTokenLogsOut() {
        server.football.user("13800138000").token = "another";
        SessionTicketActivity a = open();
        // The failed request logs the user out in UserManager, not just on screen.
        assertEquals(1, UserManager.getLoginState());
        assertEquals("请先登录", text(a, R.id.tipTitle));
        assertEquals(View.GONE, ((ToolBarView) a.findViewById(R.id.session_ticket_header)).getRightTxt().getVisibility());
    }

    /** After an error without a message (state 7, no title), the login prompt shows its title. */
    @Test
    public void promptTitleShowsAgainAfterAnEmptyErrorMessage() {
        // Built straight on the application context, without an activity, so only the view's own
        // state handling is involved.
        CommonStateView state = new CommonStateView(RuntimeEnvironment.getApplication());
        state.setTipTitle("");
        state.setPageState(7);
        state.setPageState(5);
        assertEquals(View.VISIBLE, state.findViewById(R.id.tipTitle).getVisibility());
    }
}

/*
 * Tests the app's start path under Robolectric, with the StubServer answering: the splash screen
 * stores the current strategy, logs out a week-old login and hands off to MainActivity once.
 * Further tests cover MainActivity's tab titles, its press-back-twice exit and its update check,
 * which offers a dialog only when the server's version is newer. Every test starts its activities
 * with TestSupport.start and closes them in closeScreens.
 */
package com.almetor.footballapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.model.CurrentStrategyEntity;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    @Test
    public void splashStoresTheStrategyLogsOutAWeekOldLoginAndStartsMainOnce() {
        TestSupport.server();
        // Emptying the stored strategy lets the wait below tell that the splash has stored a new
        // one.
        SpUtils.putString("key_current_strategy", "");
        UserManager.setLoginState(0);
        // The last open time is set 7 × 24 × 3600 × 1000 = 604,800,000 ms plus another 1,000 ms in
        // the past, just over a week, so starting the splash moves the login state from 0 to 1.
        SpUtils.putLong("key_open_app_time", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L - 1000L);
        StartActivity start = TestSupport.start(StartActivity.class, null);
        assertEquals(1, UserManager.getLoginState());

        final ShadowActivity shadow = shadowOf(start);
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both the MainActivity start and the stored strategy must be seen, since they
                // arrive in no fixed order.
                return shadow.peekNextStartedActivity() != null
                        && !SpUtils.getString("key_current_strategy", "").isEmpty();
            }
        }, 5000);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // the seed's stage on sale now
        CurrentStrategyEntity stored = GsonUtils.fromJson(
                SpUtils.getString("key_current_strategy", ""), CurrentStrategyEntity.class);
        assertEquals("老会员积分购票", stored.strategy.stageName);
        // Two more seconds with no second start shows that MainActivity is launched only once.
        TestSupport.idle(2000);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void tabsSetTheirTitles() {
        TestSupport.server();
        MainActivity main = TestSupport.start(MainActivity.class, null);
        TextView title = (TextView) main.findViewById(R.id.main_top_title);
        TextView right = (TextView) main.findViewById(R.id.main_top_right);
        // MainActivity opens on the news tab title.
        assertEquals(main.getString(R.string.main_news), title.getText().toString());
        int[] tabs = {R.id.main_bottom_official_tab, R.id.main_bottom_tickets_tab,
                R.id.main_bottom_user_center_tab, R.id.main_bottom_news_tab};
        int[] titles = {R.string.main_official, R.string.main_online_ticket,
                R.string.main_user_center, R.string.main_news};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestSupport.idle(50);
            assertEquals(main.getString(titles[i]), title.getText().toString());
            // The top-right view shows only on the user-centre tab; the loop ends on news, and its
            // text is checked after the loop.
            assertEquals(tabs[i] == R.id.main_bottom_user_center_tab ? View.VISIBLE : View.GONE,
                    right.getVisibility());
        }
        assertEquals(main.getString(R.string.setting), right.getText().toString());
    }

    @Test
    public void backOnceToastsTwiceExits() {
        TestSupport.server();
        MainActivity main = TestSupport.start(MainActivity.class, null);
        main.onBackPressed();
        // The first back press only shows the exit toast; the second one, straight after it,
        // finishes the activity.
        assertEquals(main.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        StubServer server = TestSupport.server();
        // At version code 1 the check finds nothing newer, and after two seconds there is still no
        // dialog.
        server.football.setLatestVersionCode(1);
        TestSupport.start(MainActivity.class, null);
        TestSupport.idle(2000);
        assertNull(ShadowDialog.getLatestDialog());

        // reset restores the seeded latest version, which is newer, so the second MainActivity
        // offers it.
        server.football.reset();
        TestSupport.start(MainActivity.class, null);
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        assertEquals("发现新版本 1.1.0", dialogTitle.getText().toString());
        // android.R.id.button2 is the dialog's negative button, so the offer can be declined.
        assertTrue(dialog.findViewById(android.R.id.button2).isShown());
    }
}

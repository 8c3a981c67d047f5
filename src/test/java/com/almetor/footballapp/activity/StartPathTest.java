package com.almetor.footballapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void splashLogsOutAStaleLoginAndStartsMainOnce() throws Exception {
        UserManager.setUserLoggedIn(0);
        SpUtils.putLong2("key_open_app_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(1, UserManager.isUserLoggedIn());

        ShadowActivity shadow = shadowOf(start);
        for (int i = 0; i < 100 && shadow.peekNextStartedActivity() == null; i++) {
            idle(1);
        }
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        idle(30);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void mainSwitchesTabsAndExitsOnSecondBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        TextView title = (TextView) main.findViewById(R.id.main_top_title);
        TextView right = (TextView) main.findViewById(R.id.main_top_right);
        assertEquals(main.getString(R.string.main_news), title.getText().toString());

        main.findViewById(R.id.main_bottom_user_center_tab).performClick();
        idle(1);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.main_user_center), title.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(main.getString(R.string.setting), right.getText().toString());

        pager.setCurrentItem(1);
        idle(1);
        assertEquals(main.getString(R.string.main_official), title.getText().toString());
        assertEquals(View.GONE, right.getVisibility());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

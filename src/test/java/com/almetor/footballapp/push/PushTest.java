/*
 * Drives the app's push path under Robolectric: a UMessage with a title, a text and a "web" extra
 * goes to the PushAgent of the running application, and the tests read what reaches the shadow
 * NotificationManager. setUp switches news pushes on in SpUtils before every test, so only the
 * test that writes false sees them off. deliver() is the single entry all three tests share. The
 * last test follows the notification's content intent into BrowserActivity and checks where
 * finishing that page leads.
 */
package com.almetor.footballapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.almetor.footballapp.MyApplication;
import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.utils.SpUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Push as the app joins it: MyApplication starts PushHelper, which registers the device and sets
 * the message handler; a message is delivered through the stand-in agent as the push service would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sent in the message's "web" extra; the tap test expects the opened page to load exactly this
     * value.
     */
    private static final String WEB = "http://api.football.example/html/wap/cardIntro.html";

    private MyApplication app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Written on every run, so each test begins with pushes on whatever an earlier test
        // stored.
        SpUtils.putBoolean("push_news_switch", true);
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    private void deliver() {
        UMessage msg = new UMessage();
        msg.title = "会员专区开放";
        msg.text = "新赛季会员权益已上线";
        msg.extra.put("web", WEB);
        // The agent instance is the one for app, so the handler set up during application start
        // receives the message.
        PushAgent.getInstance(app).deliver(msg);
    }

    @Test
    public void messageShowsANotificationWithItsTitleAndText() {
        deliver();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one: a single delivery must not post twice.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("会员专区开放", n.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_TEXT is stored as a CharSequence, hence the toString before comparing.
        assertEquals("新赛季会员权益已上线", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_AUTO_CANCEL makes a tap on the notification remove it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void switchOffShowsNoNotification() {
        SpUtils.putBoolean("push_news_switch", false);
        deliver();
        // With the switch off no notification is posted at all, not just hidden.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tapOpensTheMessagePageAndClosingLeadsToMain() {
        deliver();
        // The PendingIntent shadow returns the Intent it was built from, so starting that Intent
        // stands in for the user's tap.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        BrowserActivity page = TestSupport.start(BrowserActivity.class, tap);
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(WEB, shadowOf(web).getLastLoadedUrl());
        TextView title = (TextView) page.findViewById(R.id.center_title_tv);
        assertEquals("会员专区开放", title.getText().toString());

        page.finish();
        // Finishing a page opened from a notification starts MainActivity rather than leaving the
        // user with no screen.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

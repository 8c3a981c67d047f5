/*
 * Drives the app through its screens in a JVM test and dumps what each one shows. run starts the
 * server and follows the splash's started intent into MainActivity. It then clicks each bottom
 * tab, waits with waitUntilLoaded until the screen settles, and prints it with show. Both of those
 * rely on texts, which walks the view tree through collect in drawing order and drops text hidden
 * behind later opaque views. All waiting goes through TestSupport, which advances the paused main
 * looper alongside real time.
 */
package com.almetor.footballapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetor.footballapp.activity.MainActivity;
import com.almetor.footballapp.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/**
 * The start command (README): {@code mvn -q test -Dtest=RunApp}. It does what a launcher does:
 * starts the stand-in server, launches StartActivity, lets the splash hand over to MainActivity and
 * shows each tab in turn through the bottom tabs. For each screen it prints the visible texts and
 * writes a PNG to target/screens/ where native graphics run. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    /**
     * A relative path, resolved against the JVM's working directory.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void run() {
        StubServer server = StubServer.start();
        System.out.println("stand-in server on 127.0.0.1:" + server.port());

        // setup runs create, start, resume and visible, so the splash has a window to draw before
        // any waiting starts.
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        show("StartActivity (splash)", splash.get().getWindow().getDecorView(), "1-splash");
        final ShadowActivity shadow = shadowOf(splash.get());
        // Waits up to 10 s of real time for the splash to start the next activity; if it never
        // does, idleUntil throws AssertionError and the run fails.
        TestSupport.idleUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return shadow.peekNextStartedActivity() != null;
            }
        }, 10000);
        // getNextStartedActivity takes the intent that peek only looked at; getComponent() is
        // expected to be non-null, as it is for an explicit intent.
        Intent intent = shadow.getNextStartedActivity();
        System.out.println("splash -> " + intent.getComponent().getShortClassName()
                + (splash.get().isFinishing() ? " (splash finished)" : ""));
        // Robolectric does not launch started activities by itself, so MainActivity is built from
        // the splash's own intent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The splash then goes through pause, stop and destroy, as it would when left.
        splash.pause().stop().destroy();

        // tabs and names are parallel arrays: names[i] is the screenshot file for tabs[i].
        int[] tabs = {R.id.main_bottom_news_tab, R.id.main_bottom_official_tab,
                R.id.main_bottom_tickets_tab, R.id.main_bottom_user_center_tab};
        String[] names = {"2-news", "3-official", "4-tickets", "5-user-center"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = (TextView) main.findViewById(tabs[i]);
            tab.performClick();
            View decor = main.getWindow().getDecorView();
            waitUntilLoaded(decor);
            show("MainActivity, tab " + (i + 1) + " " + tab.getText(), decor, names[i]);
            // getLatestDialog returns the most recently created dialog, which may be one from an
            // earlier tab; isShowing skips one already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // Every shown dialog is written to the same file, so a later one replaces an
                // earlier screenshot.
                show("update dialog", dialog.getWindow().getDecorView(), "update-dialog");
                dialog.dismiss();
            }
        }
        System.out.println("screenshots: " + SCREENS.getAbsolutePath());
    }

    /**
     * Idles until no loading view is shown and the visible texts have stayed the same for 1 s. Each
     * step draws a frame, as a screen would: the pager's page scroll only moves on when drawn.
     */
    private static void waitUntilLoaded(View decor) {
        // Stability restarts whenever the texts change or the loading view is shown. For example,
        // texts that stay unchanged from 0.1 s on with no loading view return after about 1.1 s.
        // The 15 s deadline counts real time from entry.
        List<String> last = texts(decor);
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 15000;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle(100);
            draw(decor);
            List<String> now = texts(decor);
            View loading = decor.findViewById(R.id.loadingLayout);
            if (!now.equals(last) || (loading != null && loading.isShown())) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince >= 1000) {
                return;
            }
        }
        // A timeout only prints a note; the screen is still captured in whatever state it reached.
        System.out.println("(still changing after 15 s)");
    }

    private static void show(String screen, View decor, String file) {
        System.out.println("== " + screen);
        List<String> lines = texts(decor);
        for (String line : lines) {
            System.out.println("  " + line);
        }
        if (lines.isEmpty()) {
            System.out.println("  (no visible texts)");
        }
        try {
            // mkdirs runs for every screen and does nothing when the directory already exists.
            SCREENS.mkdirs();
            // Drawing comes before the file is opened, so a native graphics failure leaves no
            // empty PNG behind.
            Bitmap bitmap = draw(decor);
            FileOutputStream out = new FileOutputStream(new File(SCREENS, file + ".png"));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            System.out.println("  (no screenshot: native graphics failed here: " + e + ")");
        }
    }

    private static Bitmap draw(View decor) {
        // createBitmap throws for a width or height of 0, so a decor view that has not been laid
        // out fails here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each TextView that is shown, on screen and not under an opaque background drawn after it (a
     * state view laid over a page): class, id, bounds and text.
     */
    private static List<String> texts(View decor) {
        // collect lists a parent before its children, in child order, which is the order they are
        // drawn, so a later view can cover an earlier one.
        List<View> drawn = new ArrayList<>();
        collect(decor, drawn);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < drawn.size(); i++) {
            View view = drawn.get(i);
            Rect rect = rect(view);
            boolean covered = false;
            // A text counts as covered only when a later view has an opaque background whose
            // visible rect fully contains the text's rect. A partial overlap or a translucent
            // background does not hide it. A parent's own background never hides its children,
            // because the parent comes earlier in the list.
            for (int j = i + 1; j < drawn.size() && !covered; j++) {
                Drawable background = drawn.get(j).getBackground();
                covered = background != null && background.getOpacity() == PixelFormat.OPAQUE
                        && rect(drawn.get(j)).contains(rect);
            }
            // Empty and covered texts are skipped, and newlines are escaped so that each view
            // prints on one line, for example TextView #title [0,48][720,96] "Hi\nthere".
            if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !covered) {
                String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
                lines.add(view.getClass().getSimpleName() + id + " " + rect.toShortString()
                        + " \"" + ((TextView) view).getText().toString().replace("\n", "\\n") + "\"");
            }
        }
        return lines;
    }

    private static Rect rect(View view) {
        Rect rect = new Rect();
        // Global coordinates let rects from different parents be compared directly; the return
        // value is ignored because collect already kept only views with a visible rect.
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** The shown views with a visible rect, in drawing order. */
    private static void collect(View view, List<View> drawn) {
        // A hidden view is left out but its children are still visited; isShown is false for them
        // as well, so they are dropped too.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            drawn.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), drawn);
            }
        }
    }
}

/*
 * Helpers the app tests use to run screens under Robolectric with a paused main looper. start
 * records each ActivityController in a static list that closeScreens empties, so every test that
 * starts screens must call closeScreens at its end. idle, idleUntil and the wait and pull helpers
 * all advance through step. step moves the looper's clock 20 ms and then sleeps 20 ms of real
 * time, so background threads can answer.
 */
package com.almetor.footballapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.widget.CommonStateView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/**
 * What the tests share: the stand-in server, reset to its seed, idling the paused main looper
 * while real time passes (the network answers on other threads, and some timers use wall-clock
 * time), and starting, reading, pulling and closing the screens.
 */
public final class TestSupport {

    public interface Condition {
        boolean holds();
    }

    /**
     * Shared by every test in the same JVM; only closeScreens clears it.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private TestSupport() {
    }

    /** Starts a screen as the system would; closeScreens() closes it when the test ends. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens the test started. Their managers stay on the static EventBus until then,
     * and would answer a later test's events with requests of their own.
     */
    public static void closeScreens() {
        for (ActivityController<?> controller : screens) {
            // close moves each remaining activity on through the rest of its lifecycle to
            // destroyed.
            controller.close();
        }
        screens.clear();
    }

    public static StubServer server() {
        // Resets the football data on every call, so a test starts from the same seed whatever an
        // earlier test changed.
        StubServer server = StubServer.start();
        server.football.reset();
        return server;
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while steps at least once, so idle(0) still runs one step.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    public static void idleUntil(Condition condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before each step, so a condition that already holds returns at
        // once. The timeout is wall-clock time, so 10000 allows at most about 250 steps, each
        // taking at least 40 ms of real time (a 20 ms looper idle plus a 20 ms sleep).
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            step();
        }
    }

    public static void waitState(final CommonStateView state, final int pageState) {
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return state.getPageState() == pageState;
            }
        }, 10000);
    }

    public static void waitCount(final RecyclerView list, final int count) {
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                // A list that has no adapter yet counts as not ready rather than failing.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        }, 10000);
    }

    /** What a pull does: Robolectric has no gestures, so the layout's refresh listener is called. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private field mListener by name, so this depends on SwipeRefreshLayout keeping
        // that field. A layout with no listener set throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A pull as a finger makes it (the spinner on, then the listener), waited out until the spinner stops. */
    public static void pullUntilSettled(final SwipeRefreshLayout layout) throws Exception {
        // The spinner is switched on first, so the wait below ends only after something switches
        // it off again, normally when the refresh finishes.
        layout.setRefreshing(true);
        pullToRefresh(layout);
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return !layout.isRefreshing();
            }
        }, 10000);
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if no view has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void step() {
        // idleFor runs the main-looper tasks due within the next 20 ms of the looper's own clock.
        // The real sleep then gives network threads time to post their results and lets timers
        // based on wall-clock time move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}

package com.almetor.footballapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almetor.footballapp.widget.CommonStateView;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.StubServer;

/**
 * What the tests share: the stand-in server, reset to its seed, idling the paused main looper
 * while real time passes (the network answers on other threads, and some timers use wall-clock
 * time), and reading and pulling the screens.
 */
public final class TestSupport {

    public interface Condition {
        boolean holds();
    }

    private TestSupport() {
    }

    public static StubServer server() {
        StubServer server = StubServer.start();
        server.football.reset();
        return server;
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    public static void idleUntil(Condition condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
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
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        }, 10000);
    }

    /** What a pull does: Robolectric has no gestures, so the layout's refresh listener is called. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

package com.cn21.ued.apm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.almetor.footballapp.TestSupport;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.worker.UploadThread;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stub.ApmBackend;
import stub.StubServer;

/**
 * What the APM tests share. The app (MyApplication) starts the SDK; the SDK's upload thread and
 * state live as long as the JVM, so each test begins as a new start of the app would: the thread in
 * use is let go once it waits, and the next entry call starts a new one with this test's app.
 */
final class ApmSupport {

    static ApmBackend apm;
    static Application app;

    private ApmSupport() {
    }

    /** The stand-in reset, the permissions the SDK needs, and a new start: no session yet, a new upload thread. */
    static void start() {
        // reset clears only the knobs, rows and screenshots; sessions from earlier tests remain,
        // so tests compare session counts before and after rather than absolute counts.
        apm = StubServer.start().apm;
        apm.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The old thread is waited on until it is WAITING (up to 20000 ms), so it is not in the
        // middle of work when the shared fields below are cleared.
        final UploadThread old = ApmState.consumerThread;
        if (old != null) {
            TestSupport.idleUntil(new TestSupport.Condition() {
                public boolean holds() {
                    return old.getState() == Thread.State.WAITING;
                }
            }, 20000);
        }
        ApmState.consumerThread = null;
        ApmState.serverSessionId = "";
        ApmState.lastSessionRequestTime = 0;
        ApmState.lastPackageTime = 0;
        ApmState.lastUploadTime = 0;
    }

    /**
     * Makes Robolectric report a connected, available active network of this type and subtype; for
     * example, TYPE_WIFI with subtype 0 lets the Wi-Fi-only strategy upload.
     */
    static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Wakes the upload thread, its packaging and upload intervals due, until the condition holds. */
    static void uploadUntil(final TestSupport.Condition condition) {
        // Each poll zeroes both times, enqueues a "test" message to wake the thread and idles 100
        // ms for it to work before checking. Polling stops when the condition holds or when the
        // 30000 ms limit is reached.
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                ApmState.lastPackageTime = 0;
                ApmState.lastUploadTime = 0;
                ApmState.enqueue(app, "test");
                TestSupport.idle(100);
                return condition.holds();
            }
        }, 30000);
    }

    /** The same for a while, where nothing is to arrive. */
    static void uploadFor(long millis) {
        // The deadline is fixed before polling starts, and every poll still wakes the thread; for
        // example, 1500 ms gives roughly fifteen wake-ups of at least 100 ms each.
        final long end = System.currentTimeMillis() + millis;
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** The package rows received, split at their tabs: the base fields, then the UB, UE, HTTP and block parts. */
    static List<String[]> packages() {
        List<String[]> rows = new ArrayList<String[]>();
        for (String row : apm.received("packages")) {
            // The limit -1 keeps trailing empty fields, so parts counted from the end keep their
            // positions even when the last parts are empty.
            rows.add(row.split("\t", -1));
        }
        return rows;
    }

    /** The records in one part of a package row (counted from its end: 3 UE, 2 HTTP), each split into its lines. */
    static List<String[]> records(String[] row, int fromEnd) {
        List<String[]> records = new ArrayList<String[]>();
        // Parts are counted from the row's end; for example, fromEnd 3 on a row of 10 fields reads
        // index 7. A part that is exactly "-" gives no records.
        String part = row[row.length - fromEnd];
        if (!part.equals("-")) {
            // Records are separated by blank lines, and -1 keeps a record's empty trailing lines.
            for (String record : part.split("\n\n")) {
                records.add(record.split("\n", -1));
            }
        }
        return records;
    }

    /** The event ids of the custom events in the package rows received, in order. */
    static List<String> customEventIds() {
        List<String> ids = new ArrayList<String>();
        for (String[] row : packages()) {
            for (String[] event : records(row, 3)) {
                // The second line (index 1) of each UE record is taken as the event id, in arrival
                // order across rows.
                ids.add(event[1]);
            }
        }
        return ids;
    }

    /** The package row that carries the custom event, or null. */
    static String[] packageWith(String eventId) {
        for (String[] row : packages()) {
            for (String[] event : records(row, 3)) {
                // The first row to match is returned, so when an id is sent twice only the earlier
                // row is found.
                if (event[1].equals(eventId)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The HTTP record received for the URL, or null. */
    static String[] http(String url) {
        for (String[] row : packages()) {
            for (String[] record : records(row, 2)) {
                // Index 2 of an HTTP record is compared with the URL, and the first match in
                // arrival order wins.
                if (record[2].equals(url)) {
                    return record;
                }
            }
        }
        return null;
    }
}

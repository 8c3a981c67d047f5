/*
 * Drives each job of the APM SDK through its public entry points: custom events, HTTP tracing for
 * OkHttp 2, URLConnection and Apache, crash caching, screenshots, server time, cache cleanup and
 * device info. ApmSupport.start() runs before each test, and results are read from what the apm
 * backend received. Each test triggers work, passes a condition to uploadUntil and asserts once it
 * holds; http(url) gives the tab-split HTTP record for a URL and packageWith(name) the base record
 * of the package holding that event. ApmSupport.network sets the connection type before jobs that
 * report it.
 */
package com.cn21.ued.apm;

import static com.cn21.ued.apm.ApmSupport.apm;
import static com.cn21.ued.apm.ApmSupport.app;
import static com.cn21.ued.apm.ApmSupport.http;
import static com.cn21.ued.apm.ApmSupport.packageWith;
import static com.cn21.ued.apm.ApmSupport.records;
import static com.cn21.ued.apm.ApmSupport.uploadUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.almetor.footballapp.R;
import com.almetor.footballapp.TestSupport;
import com.almetor.footballapp.activity.MainActivity;
import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.ApmDatabaseHelper;
import com.cn21.ued.apm.util.CacheDao;
import com.cn21.ued.apm.util.ExceptionCacheDb;
import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.UEDAgent;
import com.cn21.ued.apm.worker.CrashHandler;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Okio;
import stub.ApmBackend;

/** Each job of the APM SDK through its own entry points, read back from what the stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class ApmJobsTest {

    private static final String HOST = "http://api.football.example/";
    /**
     * A loopback port the tests expect to refuse connections, giving a failed call with a
     * ConnectException.
     */
    private static final String REFUSED = "http://127.0.0.1:1/";

    @Before
    public void setUp() {
        ApmSupport.start();
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    @Test
    public void mainActivitysEventArrivesInAnUploadedPackage() {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        // Tapping the user-centre tab must record an event that ends up in an uploaded package.
        main.findViewById(R.id.main_bottom_user_center_tab).performClick();
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return packageWith("personalCenter_click") != null;
            }
        });
    }

    @Test
    public void okHttp2CallsReachTheServerAsHttpRecords() throws Exception {
        OkHttpClient client = new OkHttpClient();
        Response response = OkHttp2Instrumentation.newCall(client,
                OkHttp2Instrumentation.build(new Request.Builder().url(HOST + "img/o/sync.png?size=o"))).execute();
        // The body is read so the record's size column can be compared with the bytes actually
        // received.
        int syncSize = response.body().bytes().length;

        // a rewritten interceptor replaces the body through the body and newBuilder hooks
        client.networkInterceptors().add(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Response r = chain.proceed(chain.request());
                // The rebuilt response goes through the same instrumented hooks, so the async call
                // is still traced after the interceptor swaps its body.
                return OkHttp2Instrumentation.body(OkHttp2Instrumentation.newBuilder(r.newBuilder()), r.body()).build();
            }
        });
        // -1 until the callback runs; the wait below only ends once it holds a real size.
        final AtomicInteger asyncSize = new AtomicInteger(-1);
        OkHttp2Instrumentation.newCall(client, OkHttp2Instrumentation.build(new Request.Builder().url(HOST + "img/s8x8/async.png")))
                .enqueue(new Callback() {
                    // Left empty: on a failure the size stays -1 and the wait condition never
                    // holds.
                    public void onFailure(Request request, IOException e) {
                    }

                    public void onResponse(Response r) throws IOException {
                        asyncSize.set(r.body().bytes().length);
                    }
                });

        OkHttpClient direct = new OkHttpClient();
        // NO_PROXY sends the call straight to the refused port instead of through a configured
        // proxy.
        direct.setProxy(Proxy.NO_PROXY);
        try {
            OkHttp2Instrumentation.newCall(direct, OkHttp2Instrumentation.build(new Request.Builder().url(REFUSED + "okhttp"))).execute();
            fail();
        } catch (IOException expected) {
        }

        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return http(HOST + "img/o/sync.png") != null && http(HOST + "img/s8x8/async.png") != null
                        && http(REFUSED + "okhttp") != null && asyncSize.get() >= 0;
            }
        });
        String[] sync = http(HOST + "img/o/sync.png");
        // Columns used: 3 host, 6 response size, 7 status code, 10 a non-negative number.
        assertEquals(Arrays.asList("api.football.example", String.valueOf(syncSize), "200"), Arrays.asList(sync[3], sync[6], sync[7]));
        assertTrue(Float.parseFloat(sync[10]) >= 0);
        String[] async = http(HOST + "img/s8x8/async.png");
        assertEquals(Arrays.asList(String.valueOf(asyncSize.get()), "200"), Arrays.asList(async[6], async[7]));
        String[] failed = http(REFUSED + "okhttp");
        // A refused connection is recorded with -1004 in the status column and the exception text
        // in column 9.
        assertEquals("-1004", failed[7]);
        assertTrue(failed[9], failed[9].contains("ConnectException"));
    }

    @Test
    public void urlConnectionAndApacheCallsReachTheServerAsHttpRecords() throws Exception {
        // Opening through the instrumentation wraps the connection so its response is traced.
        HttpURLConnection conn = OkHttp2Instrumentation.open(new OkUrlFactory(new OkHttpClient()), new URL(HOST + "img/o/conn.png"));
        assertEquals(200, conn.getResponseCode());
        int size = Okio.buffer(Okio.source(conn.getInputStream())).readByteArray().length;
        OkHttpClient direct = new OkHttpClient();
        direct.setProxy(Proxy.NO_PROXY);
        try {
            OkHttp2Instrumentation.open(new OkUrlFactory(direct), new URL(REFUSED + "conn")).getResponseCode();
            fail();
        } catch (IOException expected) {
        }

        // Apache: the request and response as a client would send and hand them over
        HttpTransaction capture = new HttpTransaction();
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/html/apache");
        request.setEntity(new StringEntity("name=value"));
        // The request is traced before its entity is written, so the write below is what gets
        // counted.
        ReportUploader.traceHttpRequest(capture, new HttpHost("api.football.example"), request);
        request.getEntity().writeTo(new ByteArrayOutputStream());
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 201, "Created");
        response.setEntity(new StringEntity("created by apache"));
        // The traced response's entity must still read the original text after being wrapped.
        HttpResponse traced = ReportUploader.traceHttpResponse(capture, response);
        assertEquals("created by apache", EntityUtils.toString(traced.getEntity()));

        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return http(HOST + "img/o/conn.png") != null && http(REFUSED + "conn") != null
                        && http(HOST + "html/apache") != null;
            }
        });
        String[] ok = http(HOST + "img/o/conn.png");
        assertEquals(Arrays.asList(String.valueOf(size), "200"), Arrays.asList(ok[6], ok[7]));
        String[] failed = http(REFUSED + "conn");
        assertEquals("-1004", failed[7]);
        assertTrue(failed[9], failed[9].contains("ConnectException"));
        String[] apache = http(HOST + "html/apache");
        // Column 5 is the request size and 6 the response size: "name=value" is 10 characters and
        // "created by apache" 17.
        assertEquals(Arrays.asList("10", "17", "201"), Arrays.asList(apache[5], apache[6], apache[7]));
    }

    @Test
    public void crashIsCachedPassedOnAndUploadedAtTheNextStart() throws Exception {
        // LTE is set so the crash record's network column reads "LTE".
        ApmSupport.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        CrashHandler handler = CrashHandler.getInstance();
        // init keeps the first handler it saw: on a device the platform's; here the JVM's (none) or,
        // from an earlier test's app, the CrashHandler itself. The test puts a recording one there.
        Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
        // The field is private, so reflection is needed to swap in the recording handler.
        previous.setAccessible(true);
        Object saved = previous.get(handler);
        final Throwable[] passedOn = new Throwable[1];
        final SQLiteDatabase cache = ExceptionCacheDb.getInstance(app).getReadableDatabase();
        // Counted before and inside the recording handler to prove the row is written before the
        // crash is passed on.
        final long cachedBefore = DatabaseUtils.queryNumEntries(cache, "exception_cache");
        final long[] cachedWhenPassedOn = new long[1];
        previous.set(handler, new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
                cachedWhenPassedOn[0] = DatabaseUtils.queryNumEntries(cache, "exception_cache");
            }
        });
        Throwable crash = new IllegalStateException("apm test crash");
        try {
            handler.uncaughtException(new Thread("worker"), crash);
        } finally {
            // Restored in finally so later tests and the app keep their handler chain even if the
            // call throws.
            previous.set(handler, saved);
        }
        assertSame(crash, passedOn[0]);
        // cached before the process is handed on, which may end it
        assertEquals(cachedBefore + 1, cachedWhenPassedOn[0]);
        // A custom event acts as the next start, which sends the cached exceptions.
        UEDAgent.trackCustomKVEvent(app, "next start", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                // Waits for the exception to arrive and for its cache row to be deleted.
                return !apm.received("exception").isEmpty() && DatabaseUtils.queryNumEntries(cache, "exception_cache") == 0;
            }
        });
        String[] record = apm.received("exception").get(0).split("\t", -1);
        // split with limit -1 keeps trailing empty fields, so the count of 46 is exact.
        assertEquals(46, record.length);
        // Column 9 is the trace, with "[apmdnt]" before each frame; the first frame is this test
        // method.
        assertTrue(record[9], record[9].startsWith("java.lang.IllegalStateException: apm test crash[apmdnt]at "
                + ApmJobsTest.class.getName() + ".crashIs"));
        assertEquals("apm test crash", record[10]);
        // Column 12 holds the line number of the frame where the exception was created.
        assertEquals(String.valueOf(crash.getStackTrace()[0].getLineNumber()), record[12]);
        // Column 8 is the OS release, 22 the screen size, 28 the network type.
        assertEquals(Arrays.asList(Build.VERSION.RELEASE, "320X470", "LTE"), Arrays.asList(record[8], record[22], record[28]));
        // Column 34 is the application class name.
        assertEquals(app.getClass().getName(), record[34]);
    }

    @Test
    public void screenshotOnWifiIsUploadedAndThePageRecorded() throws Exception {
        ApmSupport.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        UEDAgent.trackCustomKVEvent(app, "start", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                // The screenshot upload is checked against this server session id below, so it
                // must exist first.
                return !StringUtils.isBlank(ApmState.serverSessionId);
            }
        });
        // no batch in flight: the session key the header is encrypted with stays the server's
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // WAITING means the consumer thread is parked with nothing to send.
                return ApmState.consumerThread.getState() == Thread.State.WAITING;
            }
        }, 10000);
        // A plain Activity is enough as the page to capture.
        Activity page = TestSupport.start(Activity.class, null);
        // on mobile data the capture is skipped, and a later one on Wi-Fi still goes
        ReportUploader.captureScreenshot(page, "MobilePage");
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // The mobile-data attempt must be over before the network turns to Wi-Fi, or the
                // change could reach that first capture.
                return ApmState.screenshotThread.getState() == Thread.State.TERMINATED;
            }
        }, 10000);
        ApmSupport.network(ConnectivityManager.TYPE_WIFI, 0);
        ReportUploader.captureScreenshot(page, "ShotPage");
        TestSupport.idleUntil(new TestSupport.Condition() {
            public boolean holds() {
                // The page record is written when the Wi-Fi capture completes.
                return CacheDao.hasPageRecord(app, "ShotPage", null);
            }
        }, 10000);
        // Only one screenshot arrives: the mobile-data capture was skipped.
        assertEquals(1, apm.screenshots().size());
        ApmBackend.Screenshot shot = apm.screenshots().get(0);
        assertEquals(ApmState.serverSessionId, shot.sessionId);
        assertEquals(Arrays.asList(CacheDao.getProductId(app, null), "1", "1.0.0"), shot.data.subList(0, 3));
        // Bytes 1 to 3 of a PNG file's signature spell "PNG".
        assertEquals("PNG", new String(shot.png, 1, 3, "US-ASCII"));
    }

    @Test
    public void serverTimeSetsTheClockOfTheRecords() throws Exception {
        // The backend's clock runs one hour ahead of the device.
        apm.clockOffsetMs = 3600 * 1000L;
        TimeZone zone = TimeZone.getDefault();
        // The device zone is UTC, so a record time correct in GMT+8 proves the SDK formats in its
        // own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            UEDAgent.trackCustomKVEvent(app, "clock", null);
            uploadUntil(new TestSupport.Condition() {
                public boolean holds() {
                    return packageWith("clock") != null;
                }
            });
            // The SDK must not change the default time zone to get that result.
            assertEquals("the app's time zone stays", "UTC", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(zone);
        }
        String time = null;
        for (String[] event : records(packageWith("clock"), 3)) {
            // Column 0 is the time and column 1 the event name; the last "clock" event wins.
            time = event[1].equals("clock") ? event[0] : time;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Compared with device time plus the backend's offset; if device time were used instead,
        // the skew would be about -3600000 ms and fail.
        long skew = format.parse(time).getTime() - (System.currentTimeMillis() + apm.clockOffsetMs);
        assertTrue(time, Math.abs(skew) < 10000);
    }

    @Test
    public void startDropsWeekOldRowsAndSendsTheOlderCaches() {
        final SQLiteDatabase db = ApmDatabaseHelper.getInstance(app).getWritableDatabase();
        final String[] tables = {"ub_cache", "ue_cache", "customevent_cache", "http_cache"};
        final String[] endpoints = {"userBehavior", "userEvent", "customEvent", "httpRecord"};
        for (String table : tables) {
            // One row stamped now in each cache.
            db.execSQL("insert into " + table + " values(datetime('now','localtime'),?)", new Object[] {"new " + table});
            // One row stamped 8 days ago, older than a week.
            db.execSQL("insert into " + table + " values(datetime('now','localtime','-8 day'),?)", new Object[] {"old " + table});
        }
        UEDAgent.trackCustomKVEvent(app, "start", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                for (int i = 0; i < tables.length; i++) {
                    // Waits until each endpoint got something and each table is empty.
                    if (apm.received(endpoints[i]).isEmpty() || DatabaseUtils.queryNumEntries(db, tables[i]) > 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (int i = 0; i < tables.length; i++) {
            // Only the new row is sent; the 8-day-old row is dropped, not uploaded.
            assertEquals(Collections.singletonList("new " + tables[i]), apm.received(endpoints[i]));
        }
    }

    @Test
    public void deviceAndNetworkInfoFillTheBaseRecord() {
        ApmSupport.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        UEDAgent.trackCustomKVEvent(app, "device", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return packageWith("device") != null;
            }
        });
        String[] base = packageWith("device");
        // Base record columns: 1 product id, 4 and 5 version values, 6 OS release.
        assertEquals(Arrays.asList(CacheDao.getProductId(app, null), "1.0.0", "1", Build.VERSION.RELEASE),
                Arrays.asList(base[1], base[4], base[5], base[6]));
        // Column 12 is the device model, 14 the screen size, 21 the network type.
        assertEquals(Arrays.asList(Build.MODEL, "320X470", "LTE"), Arrays.asList(base[12], base[14], base[21]));
        // no phone state permission: IMSI and operator stay blank
        assertEquals(Arrays.asList("-", "-"), Arrays.asList(base[10], base[22]));

        // With the permission granted and the shadow phone set, the same columns must carry the
        // IMSI and operator.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setSimOperator("46000");
        // Wi-Fi is set so column 21 changes to "WIFI" in the second record.
        ApmSupport.network(ConnectivityManager.TYPE_WIFI, 0);
        UEDAgent.trackCustomKVEvent(app, "device on wifi", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return packageWith("device on wifi") != null;
            }
        });
        base = packageWith("device on wifi");
        assertEquals(Arrays.asList("460001234567890", "WIFI", "46000"), Arrays.asList(base[10], base[21], base[22]));
    }
}

package com.cn21.ued.apm;

import static com.cn21.ued.apm.ApmSupport.apm;
import static com.cn21.ued.apm.ApmSupport.app;
import static com.cn21.ued.apm.ApmSupport.customEventIds;
import static com.cn21.ued.apm.ApmSupport.packageWith;
import static com.cn21.ued.apm.ApmSupport.uploadFor;
import static com.cn21.ued.apm.ApmSupport.uploadUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Environment;

import com.almetor.footballapp.TestSupport;
import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.DeviceInfo;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

/** The rules the uploads rest on: the session, the network the server allows, and what becomes of the rows. */
@RunWith(RobolectricTestRunner.class)
public class ApmRulesTest {

    /**
     * The backend and the SDK's static state outlive each test, so both are reset before every
     * test.
     */
    @Before
    public void setUp() {
        ApmSupport.start();
    }

    /**
     * Polled by uploadUntil: it reads the backend again on each call and holds once any received
     * package row has a custom event with this id.
     */
    private static TestSupport.Condition arrived(final String eventId) {
        return new TestSupport.Condition() {
            public boolean holds() {
                return packageWith(eventId) != null;
            }
        };
    }

    @Test
    public void strategyZeroUploadsOnWifiOnly() {
        // The count is taken first, so the wait below ends as soon as a new session, issued with
        // strategy 0, exists.
        final int sessions = apm.sessions().size();
        apm.dataUploadStrategy = 0;
        UEDAgent.trackCustomKVEvent(app, "wifi only", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return apm.sessions().size() > sessions;
            }
        });
        // A session is granted but no Wi-Fi network is set, so about 1.5 s of wake-ups must still
        // send no package.
        uploadFor(1500);
        assertTrue(apm.received("packages").isEmpty());

        // Only the active network changes; the event tracked before is expected to go out with no
        // new tracking call.
        ApmSupport.network(ConnectivityManager.TYPE_WIFI, 0);
        uploadUntil(arrived("wifi only"));
    }

    @Test
    public void refusedSessionUploadsNothing() {
        int sessions = apm.sessions().size();
        // While this is non-zero, getSession answers with it and records no session, which the
        // unchanged session count below relies on.
        apm.sessionCode = 1;
        UEDAgent.trackCustomKVEvent(app, "refused", null);
        uploadFor(3500);
        assertTrue(apm.received("packages").isEmpty());
        assertEquals(sessions, apm.sessions().size());

        // Once sessions are granted again, the event tracked while they were refused must still be
        // sent.
        apm.sessionCode = 0;
        uploadUntil(arrived("refused"));
    }

    @Test
    public void rowsStayUntilABatchIsAnsweredWithCodeZero() {
        UEDAgent.trackCustomKVEvent(app, "first", null);
        // The first delivery shows the path works before the failures below are staged.
        uploadUntil(arrived("first"));

        // no server answers (the SDK's own proxy setting points nowhere): the rows stay
        ApmState.proxyHost = "127.0.0.1";
        ApmState.proxyPort = 1;
        try {
            UEDAgent.trackCustomKVEvent(app, "kept", null);
            uploadFor(1500);
        } finally {
            ApmState.proxyHost = null;
            ApmState.proxyPort = -1;
        }
        // packageWith searches every row received, so null means no batch holding this event was
        // accepted while the proxy was set.
        assertNull(packageWith("kept"));

        // -1 voids the session: the rows stay and go with the next session
        int sessions = apm.sessions().size();
        // Only the next batch gets the code; the backend then clears it, so the resend under the
        // new session is answered 0.
        apm.failNextBatch(-1);
        uploadUntil(arrived("kept"));
        assertTrue(apm.sessions().size() > sessions);

        // 0 deleted them: they are not sent again
        uploadFor(1500);
        // start cleared the received rows, so this count covers this test only; 1 means only the
        // first accepted delivery arrived.
        assertEquals(1, Collections.frequency(customEventIds(), "kept"));
    }

    /** The device hash is taken over the app key's text, and the log folder goes to the data directory without external storage. */
    @Test
    public void deviceHashAndLogFolderAreMadeWithoutExternalStorage() {
        // Only the length is checked, so any 32-character result passes.
        assertEquals(32, DeviceInfo.getDeviceHash(app).length());
        // External storage is unmounted before the path is asked for, and the assertion expects
        // the data directory plus /uedapm.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(Environment.getDataDirectory().getAbsolutePath() + "/uedapm", ReportUploader.getPath());
    }

    /** An okhttp 2 body whose copy for tracing is cut short part-way still reaches the app whole. */
    @Test
    public void tracedBodyCutShortLosesNoBytes() throws Exception {
        // The source gives 10000 zero bytes, then one SocketTimeoutException, then the 4 bytes of
        // "rest".
        final Buffer first = new Buffer().write(new byte[10000]);
        final Buffer rest = new Buffer().writeUtf8("rest");
        Source flaky = new Source() {
            boolean failed;

            public long read(Buffer sink, long byteCount) throws IOException {
                if (first.size() > 0) {
                    return first.read(sink, byteCount);
                }
                // The timeout is thrown only on the first read after the 10000 bytes, and later
                // reads return "rest". So all 10004 bytes come back only if that exception does
                // not end the body the app reads.
                if (!failed) {
                    failed = true;
                    throw new SocketTimeoutException("read timed out");
                }
                return rest.read(sink, byteCount);
            }

            public Timeout timeout() {
                return Timeout.NONE;
            }

            public void close() {
            }
        };
        // A length of -1 leaves the content length unknown, so bytes() reads until the source is
        // exhausted.
        ResponseBody body = ResponseBody.create(MediaType.parse("text/plain"), -1, Okio.buffer(flaky));
        Response.Builder builder = new Response.Builder().request(new Request.Builder().url("http://api.football.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200);
        // body() is the SDK's okhttp 2 hook that wraps the response body; 10000 + 4 = 10004 bytes
        // must reach the app.
        assertEquals(10004, OkHttp2Instrumentation.body(builder, body).build().body().bytes().length);
    }
}

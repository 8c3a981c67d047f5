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

import com.almetor.footballapp.TestSupport;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.UEDAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The rules the uploads rest on: the session, the network the server allows, and what becomes of the rows. */
@RunWith(RobolectricTestRunner.class)
public class ApmRulesTest {

    @Before
    public void setUp() {
        ApmSupport.start();
    }

    private static TestSupport.Condition arrived(final String eventId) {
        return new TestSupport.Condition() {
            public boolean holds() {
                return packageWith(eventId) != null;
            }
        };
    }

    @Test
    public void strategyZeroUploadsOnWifiOnly() {
        final int sessions = apm.sessions().size();
        apm.dataUploadStrategy = 0;
        UEDAgent.trackCustomKVEvent(app, "wifi only", null);
        uploadUntil(new TestSupport.Condition() {
            public boolean holds() {
                return apm.sessions().size() > sessions;
            }
        });
        uploadFor(1500);
        assertTrue(apm.received("packages").isEmpty());

        ApmSupport.network(ConnectivityManager.TYPE_WIFI, 0);
        uploadUntil(arrived("wifi only"));
    }

    @Test
    public void refusedSessionUploadsNothing() {
        int sessions = apm.sessions().size();
        apm.sessionCode = 1;
        UEDAgent.trackCustomKVEvent(app, "refused", null);
        uploadFor(3500);
        assertTrue(apm.received("packages").isEmpty());
        assertEquals(sessions, apm.sessions().size());

        apm.sessionCode = 0;
        uploadUntil(arrived("refused"));
    }

    @Test
    public void rowsStayUntilABatchIsAnsweredWithCodeZero() {
        UEDAgent.trackCustomKVEvent(app, "first", null);
        uploadUntil(arrived("first"));

        // no server answers (the SDK's own proxy setting points nowhere): the rows stay
        ApmState.currentPage = "127.0.0.1";
        ApmState.maxBatchSize = 1;
        try {
            UEDAgent.trackCustomKVEvent(app, "kept", null);
            uploadFor(1500);
        } finally {
            ApmState.currentPage = null;
            ApmState.maxBatchSize = -1;
        }
        assertNull(packageWith("kept"));

        // -1 voids the session: the rows stay and go with the next session
        int sessions = apm.sessions().size();
        apm.failNextBatch(-1);
        uploadUntil(arrived("kept"));
        assertTrue(apm.sessions().size() > sessions);

        // 0 deleted them: they are not sent again
        uploadFor(1500);
        assertEquals(1, Collections.frequency(customEventIds(), "kept"));
    }
}

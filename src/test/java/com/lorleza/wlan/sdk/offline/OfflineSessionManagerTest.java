/*
 * Exercises OfflineSessionManager's quotas directly. It covers extending the time and traffic
 * limits, ending a paused session after its pause timeout, and keeping a single pending limit
 * check however many sessions run. Clock and received-byte totals are set through Robolectric's
 * shadows. checkSessions is called by hand instead of waiting for its timer. setUp registers the
 * SDK and takes the singleton that every test shares.
 */
package com.lorleza.wlan.sdk.offline;

import static com.lorleza.wlan.sdk.SdkTestSupport.BSSID;
import static com.lorleza.wlan.sdk.SdkTestSupport.CMCC;
import static com.lorleza.wlan.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.MessageQueue;

import com.lorleza.wlan.sdk.SdkTestSupport;
import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.api.OfflineReason;
import com.lorleza.wlan.sdk.connection.SdkManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

/** The session quotas: extending them, checking them in one chain, and ending a session off its network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSessionManagerTest {
    private SdkTestSupport sdk;
    private OfflineSessionManager sessions;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.register();
        sessions = OfflineSessionManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void extendsOnlyALimitNotYetReached() {
        ShadowTrafficStats.setTotalRxBytes(1000000);
        sessions.startSession(CMCC, BSSID, 3600, 100);
        sessions.startSession("Free", BSSID, 0, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1200));
        // 1,150,000 less the 1,000,000 at the start is 150,000 bytes, read back as 150. So traffic
        // counts in thousands of bytes from the session's start and is already past its limit of
        // 100.
        ShadowTrafficStats.setTotalRxBytes(1150000);
        sessions.extendSessionQuota(CMCC, 600, 50);
        sessions.extendSessionQuota("Free", 600, 50);
        // 1200 s of 3600 used: the time grows; 150 kB of 100 used: the traffic stays; unlimited stays unlimited
        assertEquals(4200, sessions.getSessionCountLimit(CMCC));
        assertEquals(100, sessions.getTrafficLimit(CMCC));
        assertEquals(150, sessions.getSessionTraffic(CMCC));
        assertEquals(0, sessions.getSessionCountLimit("Free"));
        assertEquals(0, sessions.getTrafficLimit("Free"));
    }

    @Test
    public void endsAPausedSessionOnlyAfterItsPauseTimeout() throws Exception {
        sessions.startSession("Campus", BSSID, 0, 0);
        sessions.pauseSession("Campus");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // At 30 s after the pause the session is not yet past its timeout; at 61 s it is, so the
        // timeout lies between those two values.
        sessions.checkSessions();
        assertTrue(sessions.hasSession("Campus"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        sessions.checkSessions();
        assertFalse(sessions.hasSession("Campus"));
        // A paused session that runs out ends with OfflineCarrierPeriod as its reason.
        await("the offline event", () -> sdk.heard(ConnectState.Offline, OfflineReason.OfflineCarrierPeriod));
    }

    @Test
    public void aSecondSessionKeepsOneLimitCheck() throws Exception {
        sessions.startSession(CMCC, BSSID, 1800, 0);
        sessions.startSession("Free", BSSID, 0, 0);
        int pending = 0;
        // Counts the messages pending on the SDK handler's queue by walking MessageQueue's private
        // list through reflection, since the queue has no public way to list them.
        MessageQueue queue = SdkManager.getHandler().getLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        // MessageQueue changes that list while holding its own monitor, so the walk holds it too;
        // otherwise a message could be added or recycled mid-walk.
        synchronized (queue) {
            for (Message message = (Message) head.get(queue); message != null; message = (Message) next.get(message)) {
                pending += message.getCallback() == sessions.limitTask ? 1 : 0;
            }
        }
        // Starting a second session must not post a second limitTask; one pending callback serves
        // both sessions.
        assertEquals(1, pending);
    }
}

/*
 * Checks ReportManager's retry of stored reports. Reports are written to files, and startRetry
 * schedules a pass that runs once the clock moves 31 s. That pass sends the generic retry report
 * and deletes its file, deletes a stored file two days old, and keeps the login report. The second
 * test checks that HttpResult's static getters still give the test thread's own reply after the
 * retry has made a request on the SDK's thread.
 */
package com.lorleza.wlan.sdk.report;

import static com.lorleza.wlan.sdk.SdkTestSupport.BSSID;
import static com.lorleza.wlan.sdk.SdkTestSupport.CMCC;
import static com.lorleza.wlan.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorleza.wlan.sdk.SdkTestSupport;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.portal.LoginType;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CarrierPortals;

/** Which stored reports a retry sends, keeps and drops; the replies of requests on other threads stay theirs. */
@RunWith(RobolectricTestRunner.class)
public class ReportRetryTest {
    private SdkTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void sendsTheRetryReportsKeepsTheOthersAndDropsExpiredOnes() throws Exception {
        sdk = new SdkTestSupport();
        sdk.register();
        ReportManager reports = ReportManager.getInstance();
        reports.reportLogin(1L, ResultCode.Success, CMCC, "AC", "user", LoginType.NormalType, "http://portal", 0, true);
        reports.reportGeneric(2L, ResultCode.Success, Constants.ACTION_LOGIN, CMCC, BSSID, 1, true);
        File expired = sdk.file(Constants.AP_ERROR_FILE);
        try (FileOutputStream out = new FileOutputStream(expired)) {
            out.write("{}".getBytes());
        }
        // Dates the file back 2 × 24 × 3600 × 1000 = 172,800,000 ms, that is two days, so the
        // retry treats it as expired.
        expired.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        reports.startRetry(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        await("the retry report", () -> !sdk.file(Constants.GENERIC_RETRY_FILE).exists());
        // Exactly one report reaches the server: the generic one, since the login report is held
        // back.
        assertEquals(1, sdk.server.reports().size());
        assertEquals(SdkTestSupport.APP_KEY, sdk.server.reports().get(0).getString(Constants.appKeyKey));
        assertFalse(expired.exists());
        // a login result goes out only with a retry that runs during a login
        assertTrue(sdk.file(Constants.LOGIN_FILE).exists());
    }

    @Test
    public void aRequestReadsItsOwnReplyWhileARetryReportGoesOut() throws Exception {
        sdk = new SdkTestSupport();
        sdk.register();
        // The TELECOM portal is set up so that the logoff URL answers with a LogoffReply.
        sdk.portal(CarrierPortals.Kind.TELECOM);
        ReportManager.getInstance().reportGeneric(2L, ResultCode.Success, Constants.ACTION_LOGIN, CMCC, BSSID, 1, true);
        // a portal's logoff, as the handlers make it; the report retry goes out on the SDK's thread before its reply is read
        HttpHelper.execute(new DefaultHttpClient(), "http://portal.standin/telecom/logoff", Constants.METHOD_GET);
        ReportManager.getInstance().startRetry(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        await("the retry report", () -> !sdk.file(Constants.GENERIC_RETRY_FILE).exists());
        // The body and status still come from the logoff request, made before the retry's own
        // request on the SDK's thread.
        assertTrue(HttpResult.getBody().contains("<LogoffReply>"));
        assertEquals(200, HttpResult.getStatusCode());
    }
}

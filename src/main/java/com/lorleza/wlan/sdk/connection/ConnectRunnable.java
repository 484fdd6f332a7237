/*
 * Logs out of the current portal, waits for the server, then logs back in on a worker thread and
 * settles the result. A successful logout leads to polling ServerClient and then to up to two
 * NormalType logins. On success it starts report retry 1 and sends the SSID and BSSID to the
 * server. Any other outcome, including a failed logout, checks portal status and reports a Break
 * logout timed from the owner's lastConnectTime. It then stops the offline session, starts report
 * retry 10 and resets DeviceInfo. Every Throwable is swallowed, so a failure part way leaves later
 * steps undone.
 */
package com.lorleza.wlan.sdk.connection;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;
import com.lorleza.wlan.sdk.server.ServerClient;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

final class ConnectRunnable
        implements Runnable {
    private SdkManager owner;

    ConnectRunnable(SdkManager manager) {
        this.owner = manager;
    }

    @Override
    public final void run() {
        // Holds the previous login attempt's result, so AlreadyLogin on the second attempt can be
        // told apart from AlreadyLogin on both attempts.
        ResultCode previousResult = ResultCode.Failed;
        ResultCode result = ResultCode.Failed;
        try {
            // Overwritten by the first logout call, because the loop below always runs at least
            // once.
            result = null;
            int attempts = 2;
            // Up to two portal logouts, each followed by a one-second pause; the first success
            // moves on to server polling.
            while (attempts > 0) {
                PortalLoginManager.getInstance();
                result = PortalLoginManager.logoutCurrentPortal();
                attempts--;
                HttpUtils.sleep(1000L);
                if (result != ResultCode.Success) continue;
                // poll the server for at most 60 rounds
                int checks = 60;
                // Keeps polling while checkServerAlive returns true and stops at the first false.
                // At most 60 checks with 2000 ms sleeps, about 120 seconds in all.
                while (checks > 0) {
                    if (!ServerClient.getInstance().checkServerAlive()) break;
                    checks--;
                    HttpUtils.sleep(2000L);
                }
                // Leaves after polling, so a successful logout is never repeated.
                break;
            }

            if (result == ResultCode.Success) {
                int loginAttempts = 2;
                while (loginAttempts > 0) {
                    HttpUtils.sleep(1000L);
                    result = PortalLoginManager.getInstance().login(LoginType.NormalType);
                    // AlreadyLogin becomes Success only on the second attempt, when loginAttempts
                    // is 1, and only if the first attempt did not also return AlreadyLogin.
                    // Example: Failed then AlreadyLogin gives Success. AlreadyLogin twice leaves
                    // AlreadyLogin, and the failure branch runs.
                    if ((result == ResultCode.AlreadyLogin) && (loginAttempts < 2) && (previousResult != ResultCode.AlreadyLogin)) {
                        result = ResultCode.Success;
                        break;
                    }
                    // AccountError ends the loop without a second attempt and then falls to the
                    // failure branch below.
                    if ((result == ResultCode.Success) || (result == ResultCode.AccountError)) break;
                    loginAttempts--;
                    previousResult = result;
                }

                if (result == ResultCode.Success) {
                    // Runs only after a successful relogin. A failed logout never reaches it.
                    ReportManager.getInstance().startRetry(1);
                    ServerClient.getInstance().sendNotification(
                            DeviceInfo.getInstance().getSsid(),
                            DeviceInfo.getInstance().getBssid(), 1);
                }

            }

            // Any non-success leads here, including a failed logout that skipped login.
            if (result != ResultCode.Success) {
                PortalLoginManager.getInstance();
                PortalLoginManager
                        .checkPortalStatus(DeviceInfo.getInstance().getSsid(),
                                DeviceInfo.getInstance().getBssid());
                // End time of the reported session. Its start is the owner's lastConnectTime.
                long now = System.currentTimeMillis();
                ReportManager.getInstance().reportLogout(
                        this.owner.lastConnectTime,
                        ResultCode.Break,
                        now,
                        OfflineSessionManager.getInstance()
                                .getSessionDuration(
                                        DeviceInfo.getInstance().getSsid()),
                        OfflineSessionManager.getInstance()
                                .getSessionTraffic(
                                        DeviceInfo.getInstance().getSsid()));
                // Runs after the duration and traffic for the SSID have been read into the report,
                // so the report still sees the session's figures.
                OfflineSessionManager.getInstance().stopSession(
                        DeviceInfo.getInstance().getSsid());

                ReportManager.getInstance().startRetry(10);

                // Last step of the failure path, after the report and the session stop have used
                // the current SSID.
                DeviceInfo.getInstance().resetState();
            }
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Runs on the SdkManager handler after a scan-results broadcast and updates shared fields on the
 * receiver's DeviceInfo. It reads the scan results and counts results per frequency. Encrypted
 * results go to one list; open results go to the carrier list if isKnownAp accepts them and their
 * signal clears a floor. DeviceInfo turns both lists into SSID-keyed maps and records them. The
 * best carrier AP is chosen, and on a cooldown schedule a count-sorted commerce list is built. If
 * events are enabled, connectState is updated and listeners get the state with the SSIDs of
 * bestApList.
 */
package com.lorleza.wlan.sdk.connection;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.lorleza.wlan.sdk.api.ConnectState;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

final class ScanResultTask
        implements Runnable {
    WifiStateReceiver owner;

    ScanResultTask(WifiStateReceiver receiver) {
        this.owner = receiver;
    }

    @Override
    public final void run() {
        try {
            // Initialises wifiManager lazily from the SDK context. The second null check below
            // skips the whole scan if that fails.
            if (this.owner.owner.wifiManager == null) {
                SdkManager.getInstance();
                DeviceInfo.initWifiManager(this.owner.owner, SdkManager.getContext());
            }
            if (this.owner.owner.wifiManager != null) {
                this.owner.owner.scanResults = this.owner.owner.wifiManager.getScanResults();
                if (this.owner.owner.carrierResults == null) {
                    this.owner.owner.carrierResults = new ArrayList();
                }
                // Both lists are reused and cleared on every scan, so they hold only this scan's
                // results.
                this.owner.owner.carrierResults.clear();
                if (this.owner.owner.encryptedResults == null) {
                    this.owner.owner.encryptedResults = new ArrayList();
                }
                this.owner.owner.encryptedResults.clear();
                // Maps each ScanResult.frequency value to the number of results seen on it. Both
                // collectAccessPoints calls receive the counts.
                HashMap frequencyCounts = new HashMap();
                int strongRssi = SdkConfig.minRssiStrong;
                // Uses minRssiStrong by default and drops to minRssiWeak while the state is
                // already AvailableCarrier.
                int minRssi = strongRssi;
                if (this.owner.owner.connectState == ConnectState.AvailableCarrier) {
                    minRssi = SdkConfig.minRssiWeak;
                }
                Iterator results = this.owner.owner.scanResults.iterator();
                while (results.hasNext()) {
                    ScanResult scanResult = (ScanResult) results.next();
                    DeviceInfo.processScanResult(this.owner.owner, scanResult);
                    if (frequencyCounts.containsKey(Integer.valueOf(scanResult.frequency))) {
                        frequencyCounts.put(Integer.valueOf(scanResult.frequency), Integer.valueOf(((Integer) frequencyCounts.get(Integer.valueOf(scanResult.frequency))).intValue() + 1));
                    } else {
                        frequencyCounts.put(Integer.valueOf(scanResult.frequency), Integer.valueOf(1));
                    }
                    // Any nonzero security type puts a result on the encrypted list whatever its
                    // signal. An open result also needs isKnownAp and a level strictly above
                    // minRssi. Example: with minRssi -80, a level of -80 is left out.
                    if (DeviceInfo.getSecurityType(scanResult.capabilities) != 0) {
                        this.owner.owner.encryptedResults.add(scanResult);
                    } else if (this.owner.owner.isKnownAp(scanResult.SSID, scanResult.BSSID) && (scanResult.level > minRssi)) {
                        this.owner.owner.carrierResults.add(scanResult);
                    }
                }
                // The carrier map is built with type 1 from carrierResults and carrierSsid. The
                // commerce map is built with type 2 from the encrypted results and commerceSsid.
                HashMap carrierAps = DeviceInfo.collectAccessPoints(this.owner.owner.carrierResults, frequencyCounts, this.owner.owner.carrierSsid, 1);
                HashMap commerceAps = DeviceInfo.collectAccessPoints(this.owner.owner.encryptedResults, frequencyCounts, this.owner.owner.commerceSsid, 2);
                DeviceInfo.recordResults(this.owner.owner.carrierResults, this.owner.owner.carrierSsid);
                DeviceInfo.recordResults(this.owner.owner.encryptedResults, this.owner.owner.commerceSsid);
                // The cooldown counts down by one per scan and reloads to batchSize after it
                // reaches 0. The commerce branch needs it to be 0. Example: with batchSize 3 the
                // values run 3, 2, 1, 0, 3, so one scan in four qualifies.
                if (this.owner.owner.commerceCooldown > 0) {
                    this.owner.owner.commerceCooldown = this.owner.owner.commerceCooldown - 1;
                } else {
                    this.owner.owner.commerceCooldown = SdkConfig.batchSize;
                }
                boolean carrierAvailable;
                if ((!carrierAps.isEmpty()) && (this.owner.owner.scanEnabled)) {
                    ArrayList apList;
                    // an SSID that already has an offline session is taken on its own
                    if ((this.owner.owner.preferredSsid != null)
                            && OfflineSessionManager.getInstance().hasSession(this.owner.owner.preferredSsid)
                            && carrierAps.containsKey(this.owner.owner.preferredSsid)) {
                        HashMap preferredAp = new HashMap();
                        preferredAp.put(this.owner.owner.preferredSsid, (ScanResult) carrierAps.get(this.owner.owner.preferredSsid));
                        apList = new ArrayList(preferredAp.entrySet());
                    } else {
                        apList = new ArrayList(carrierAps.entrySet());
                        // Otherwise entries are ordered by SignalComparator: higher priority
                        // first, then stronger level.
                        Collections.sort(apList, new SignalComparator(this));
                    }
                    this.owner.owner.bestApList = apList;
                    // get(0) always has an entry because carrierAps is non-empty here. The same
                    // best pair is copied into lastBestSsid and lastBestBssid.
                    this.owner.owner.bestSsid = DeviceInfo.normalizeSsid(((ScanResult) ((Map.Entry) this.owner.owner.bestApList.get(0)).getValue()).SSID);
                    this.owner.owner.bestBssid = ((ScanResult) ((Map.Entry) this.owner.owner.bestApList.get(0)).getValue()).BSSID;
                    this.owner.owner.lastBestSsid = this.owner.owner.bestSsid;
                    this.owner.owner.lastBestBssid = this.owner.owner.bestBssid;
                    carrierAvailable = true;
                } else {
                    carrierAvailable = false;
                }
                boolean commerceAvailable;
                // commerceAps only decides whether this branch runs. The list stored comes from
                // findApsBySsid and also needs isUuidInRange to be true.
                if ((!commerceAps.isEmpty()) && (this.owner.owner.scanEnabled) && (SdkConfig.testMode) && (this.owner.owner.commerceCooldown == 0)) {
                    SdkManager.getInstance();
                    HashMap foundAps;
                    if (SdkManager.isUuidInRange() && !(foundAps = this.owner.owner.findApsBySsid(this.owner.owner.commerceSsid)).isEmpty()) {
                        ArrayList apList = new ArrayList(foundAps.entrySet());
                        Collections.sort(apList, new JsonCountComparator());
                        this.owner.owner.commerceApList = apList;
                        commerceAvailable = true;
                    } else {
                        commerceAvailable = false;
                    }
                } else {
                    commerceAvailable = false;
                }
                // connectState changes only while eventsEnabled is set, and the minRssi choice
                // above reads it on the next scan.
                if (this.owner.owner.eventsEnabled) {
                    if (carrierAvailable && commerceAvailable) {
                        this.owner.owner.connectState = ConnectState.AvailableAll;
                    } else if (carrierAvailable) {
                        this.owner.owner.connectState = ConnectState.AvailableCarrier;
                    } else if (commerceAvailable) {
                        this.owner.owner.connectState = ConnectState.AvailableCommerce;
                    } else {
                        this.owner.owner.connectState = ConnectState.NotAvailable;
                    }
                    ArrayList ssids = new ArrayList();
                    // bestApList is not cleared in this method, so it holds the last list assigned
                    // to it. Its keys are sent for every state except NotAvailable.
                    if ((this.owner.owner.bestApList != null) && (this.owner.owner.connectState != ConnectState.NotAvailable)) {
                        Iterator entries = this.owner.owner.bestApList.iterator();
                        while (entries.hasNext()) {
                            String ssid = (String) ((Map.Entry) entries.next()).getKey();
                            ssids.add(ssid);
                        }
                    }
                    JSONObject event = new JSONObject();
                    try {
                        // A put failure is ignored, so the event may lack a key but is still sent.
                        event.put(Constants.KEY_CONNECT_STATE, this.owner.owner.connectState);
                        event.put(Constants.KEY_SSID_LIST, ssids);
                    } catch (JSONException ignored) {
                    }
                    SdkManager.getInstance();
                    SdkManager.notifyAccessPointAvailable(event);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Drives the statistics SDK end to end under Robolectric. Two events recorded through NetStat must
 * sit encrypted in netstat.db and come back decrypted from ActionStatDao. Once the main looper is
 * driven, they must reach Backend, whose actionLogs collect each log as JSON. The second test
 * hands StatDbHelper a hand-made version-4 database and checks that opening it adds the later
 * columns.
 */
package com.mellerex.network.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.network.db.ActionStatDao;
import com.mellerex.network.db.StatDbHelper;
import com.mellerex.network.model.Event;
import com.mellerex.network.preference.SdkPreference;
import com.mellerex.network.util.CipherUtil;

import java.security.Key;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetStatTest {

    @Test
    public void eventsAreStoredEncryptedReadBackAndUploaded() throws Exception {
        // Matches the last entry of the array given to initVolley below.
        Backend.secretKey1 = "statSecret";
        Backend.start();
        // actionLogs is static, so it is cleared first; the count of 2 asserted after the upload
        // then counts only this test's logs.
        Backend.actionLogs.clear();
        Context app = RuntimeEnvironment.getApplication();
        // WIFIApplication.onCreate: Volley with the channel's encryption, then the statistics.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("client-version", "1.0");
        headers.put("channel-id", "00001");
        headers.put("e-type", "2");
        ESWebAccess.initVolley(app, "MellerexCache", 2, headers, new String[] { "1.0", "00001", "statSecret" });
        NetStat.setBaseUrl(app, "http://api.wifi-service.example:8080/freewifiapi/clientUser/addActionLog");
        // The 4 passed here is what each event later reports as versionCode.
        NetStat.init(app, (short) 222, 4, 0, 10);

        NetStat.onEvent("13800000000", "1", "10.0.0.5", "0202130002", null, null, "FreeWiFi",
                "aa:bb:cc:dd:ee:ff", "3", "114", "39.9", "116.4");
        // This six-argument form records no location, so this row's latitude column is SQL NULL,
        // which getEvents turns into an empty string.
        NetStat.onEvent("", "", "10.0.0.5", "0101", null, null);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("netstat.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("select event_id, account, latitude from event_action_table order by _id", null);
        assertTrue(row.moveToFirst());
        // Stored columns hold ciphertext, so neither the plain event id nor the phone number may
        // appear in them.
        assertFalse(row.getString(0).contains("0202130002"));
        assertFalse(row.getString(1).contains("13800000000"));
        // Decoding the column from Base64 and decrypting it with the key parsed from
        // SdkPreference's public key gives the event id back.
        Key key = CipherUtil.parseKey(SdkPreference.getInstance(app).getPublicKey());
        assertEquals("0202130002", new String(CipherUtil.decrypt(key, CipherUtil.decodeBase64(row.getString(0))), "UTF-8"));
        assertTrue(row.moveToNext());
        assertTrue(row.isNull(2));
        row.close();
        db.close();

        // getEvents lists the later row first: index 1 is the first onEvent call, whose operPoint
        // is the value stored as event_id.
        List<Event> events = ActionStatDao.getInstance(app).getEvents();
        assertEquals(2, events.size());
        Event located = events.get(1);
        assertEquals("0202130002", located.operPoint);
        assertEquals("13800000000", located.account);
        assertEquals("aa:bb:cc:dd:ee:ff", located.mac);
        assertEquals("114", located.channelMark);
        assertEquals("39.9", located.latitude);
        assertEquals("116.4", located.longitude);
        assertEquals("4", located.versionCode);
        assertEquals(Build.MODEL, located.model);
        assertEquals("", events.get(0).latitude);

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Advances the main looper by ten minutes of simulated time so tasks NetStat scheduled
        // there come due.
        main.idleFor(Duration.ofMinutes(10));
        // Then waits up to 400 × 25 ms = 10 s of real time for the table to empty, idling the main
        // looper between waits so work posted back to it runs.
        for (int i = 0; i < 400 && !ActionStatDao.getInstance(app).getEvents().isEmpty(); i++) {
            Thread.sleep(25);
            main.idle();
        }
        // Backend got the logs in getEvents order, newest first: index 0 is the 0101 event.
        assertEquals(2, Backend.actionLogs.size());
        JsonObject sent = Backend.actionLogs.get(1);
        assertEquals("0202130002", sent.get("operPoint").getAsString());
        assertEquals("13800000000", sent.get("account").getAsString());
        assertEquals("39.9", sent.get("latitude").getAsString());
        assertEquals("0101", Backend.actionLogs.get(0).get("operPoint").getAsString());
        assertTrue(ActionStatDao.getInstance(app).getEvents().isEmpty());
        NetStat.exit();
    }

    @Test
    public void aVersion4DatabaseGetsTheColumnsOfEveryLaterVersion() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates netstat.db before StatDbHelper does, with one column per table and user_version
        // 4, so opening it below upgrades it from version 4.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("netstat.db"), null);
        old.execSQL("CREATE TABLE base_info_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, appid BLOB)");
        old.execSQL("CREATE TABLE event_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id BLOB)");
        old.execSQL("CREATE TABLE app_use_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, runStartTime BLOB)");
        old.setVersion(4);
        old.close();

        SQLiteDatabase db = new StatDbHelper(app).getWritableDatabase();
        // Throws SQLiteException if any named column is missing, which fails the test without an
        // assertion.
        db.rawQuery("select run_flag, cur_rx_bytes, provice, city, area, address, dimension, longitude from app_use_table",
                null).close();
        db.close();
    }
}

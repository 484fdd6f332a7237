/*
 * Stores analytics records in a local SQLite database and reads them back for sending. Every
 * string field is encrypted with a key parsed from the preference public key and Base64-encoded
 * before insert, and decoded the same way on read. The three save methods skip the insert once the
 * database file is over 5 MB. getEvents returns up to 1000 events with the highest _id.
 * clearSendData then deletes the up to 1000 highest-_id rows of each table, which are the rows
 * getEvents read if nothing was inserted in between. One shared instance serves callers, and each
 * of its synchronized methods opens and closes its own database handle, so calls run one at a
 * time.
 */
package com.mellerex.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mellerex.network.model.PageVisit;
import com.mellerex.network.model.Event;
import com.mellerex.network.model.NetRecord;
import com.mellerex.network.preference.SdkPreference;
import com.mellerex.network.util.CipherUtil;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

public final class ActionStatDao {
	/**
	 * Guards creation of the single instance in getInstance.
	 */
	private static Object lock = new Object();
	private static ActionStatDao instance = null;
	private StatDbHelper dbHelper;
	/**
	 * showLog and publicKey are read once from SdkPreference in the constructor, so later
	 * preference changes are not seen by this instance.
	 */
	private boolean showLog = false;
	private String publicKey = "";

	/**
	 * 数据库存放用户行为的最大字节数：5MB
	 */
	private static final long DB_MAX_SIZE = 5 * 1024 * 1024;

	/**
	 * 每次查询或删除的最大记录条数
	 */
	private static final String DB_MAX_NUM = "1000";

	private ActionStatDao(Context context) {
		dbHelper = new StatDbHelper(context);
		SdkPreference pref = SdkPreference.getInstance(context);
		showLog = pref.isShowLog();
		publicKey = pref.getPublicKey();
		pref.getPrivateKey();
	}

	/**
	 * The Context of the first caller builds the helper and preferences; contexts passed by later
	 * callers are ignored once the instance exists.
	 */
	public static ActionStatDao getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new ActionStatDao(context);
			}
			return instance;
		}
	}

	//根据表名生成删除_id最大的DB_MAX_NUM条数据的语句
	private static String buildDeleteSql(String tableName) {
		// For app_use_table this yields "delete from app_use_table where _id in (select _id from
		// app_use_table order by _id desc limit 1000)", removing the newest up to 1000 rows; a
		// table with fewer rows is emptied.
		final StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append(tableName).append(" where _id in (select _id from ")
		.append(tableName).append(" order by  _id desc  limit ").append(DB_MAX_NUM).append(")");
		return sb.toString();
	}

	/**
	 * 判断是否已超出数据库最大存储空间(DB_MAX_SIZE)，若超出，则返回true
	 */
	private boolean reachedMaxSize(SQLiteDatabase db) {
		// File size is taken as page_count times page size, read fresh on every save.
		long pageSize = db.getPageSize();
		Cursor cursor = null;
		long pageCount = 0;
		boolean result = false;
		try {
			cursor = db.rawQuery("pragma page_count", null);
			if (cursor.moveToNext()) {
				pageCount = cursor.getLong(0);
			}
			if (pageCount > 0 && pageCount * pageSize > DB_MAX_SIZE) {
				result = true;
			}
		} catch (Exception e) {
			if (showLog) {
				Log.e("ActionStatService", "reachedDbMaxSize SqlException:" + e.getMessage());
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Null input becomes an empty string without encryption. Any cipher or key failure also yields
	 * an empty string, so a bad key stores blank values instead of throwing. The key is parsed
	 * again on every call.
	 */
	private String encrypt(String data){
		if(data == null){
			return "";
		}
		String temp = "";
		try {
			Key key = CipherUtil.parseKey(publicKey);
			temp = CipherUtil.encodeBase64(CipherUtil.encrypt(key, data.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return temp;
	}

	/**
	 * Reverses encrypt: Base64 decode, decrypt with the same key, then UTF-8 decode. A NULL column
	 * (null input) or any failure gives an empty string.
	 */
	private String decrypt(String data){
		if(data == null){
			return "";
		}
		String temp = "";
		try {
			Key key = CipherUtil.parseKey(publicKey);
			byte[] decrypted = CipherUtil.decrypt(key, CipherUtil.decodeBase64(data));
			temp = new String(decrypted,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Rows are read newest _id first, at most 1000. Several column names differ from the Event
	 * fields they fill: event_id goes to operPoint, otherMsg to remark2, subEvent to remark1, and
	 * key_version to versionCode.
	 */
	public synchronized List getEvents() {
		SQLiteDatabase db = null;
		List list = new ArrayList();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("event_action_table", new String[] { "_id", "event_id", "otherMsg",
					"create_time", "subEvent", "ip", "account", "accountType", "IMEI", "key_version", "model",
					"clientOsVersion", "mac", "network", "networkType", "channelMark", "latitude", "longitude" }, null,
					null, null, null, " _id desc ", DB_MAX_NUM);
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.id = cursor.getLong(cursor.getColumnIndex("_id"));
				event.operPoint = decrypt(cursor.getString(cursor.getColumnIndex("event_id")));
				event.remark2 = decrypt(cursor.getString(cursor.getColumnIndex("otherMsg")));
				event.createTime = decrypt(cursor.getString(cursor.getColumnIndex("create_time")));
				event.remark1 = decrypt(cursor.getString(cursor.getColumnIndex("subEvent")));
				event.ip = decrypt(cursor.getString(cursor.getColumnIndex("ip")));
				event.account = decrypt(cursor.getString(cursor.getColumnIndex("account")));
				event.accountType = decrypt(cursor.getString(cursor.getColumnIndex("accountType")));
				event.imei = decrypt(cursor.getString(cursor.getColumnIndex("IMEI")));
				event.versionCode = decrypt(cursor.getString(cursor.getColumnIndex("key_version")));
				event.model = decrypt(cursor.getString(cursor.getColumnIndex("model")));
				event.osVersion = decrypt(cursor.getString(cursor.getColumnIndex("clientOsVersion")));
				event.network = decrypt(cursor.getString(cursor.getColumnIndex("network")));
				event.mac = decrypt(cursor.getString(cursor.getColumnIndex("mac")));
				event.networkType = decrypt(cursor.getString(cursor.getColumnIndex("networkType")));
				event.channelMark = decrypt(cursor.getString(cursor.getColumnIndex("channelMark")));
				event.latitude = decrypt(cursor.getString(cursor.getColumnIndex("latitude")));
				event.longitude = decrypt(cursor.getString(cursor.getColumnIndex("longitude")));
				list.add(event);
			}
		} catch (Exception e) {
			// On any error the events read so far are returned; the finally block still closes the
			// cursor and database.
			if (showLog) {
				Log.e("ActionStatService", "getEventDataFromDB SqlException:" + e.getMessage());
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}        	
		}
		return list;
	}


	/**
	 * All fields are encrypted before the database is opened, so this work is done even when the
	 * size check then blocks the insert.
	 */
	public synchronized void saveEvent(Event data) {
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("event_id", encrypt(data.operPoint));
		values.put("otherMsg", encrypt(data.remark2));
		values.put("create_time", encrypt(data.createTime));
		values.put("subEvent", encrypt(data.remark1));
		values.put("ip", encrypt(data.ip));
		values.put("account", encrypt(data.account));
		values.put("accountType", encrypt(data.accountType));
		values.put("IMEI", encrypt(data.imei));
		values.put("key_version", encrypt(data.versionCode));
		values.put("model", encrypt(data.model));
		values.put("clientOsVersion", encrypt(data.osVersion));
		values.put("network",encrypt(data.network));
		values.put("mac", encrypt(data.mac));
		values.put("networkType", encrypt(data.networkType));
		values.put("channelMark", encrypt(data.channelMark));
		// Latitude decides for both coordinates. When it is null, neither column is written and
		// both stay NULL, which getEvents reads back as empty strings. When it is set, a null
		// longitude is stored as an unencrypted empty string.
		if(data.latitude != null){
			values.put("latitude", encrypt(data.latitude)); //纬度
			values.put("longitude", encrypt(data.longitude)); //经度
		}

		try {
			db = dbHelper.getWritableDatabase();
			// Over the 5 MB limit the event is dropped silently; nothing is queued or retried.
			if(!reachedMaxSize(db)){
				//db.insert返回值为当前行Id
				db.insert("event_action_table", "", values);
			}
		} catch (SQLiteException e) {
			// In both catch branches the event is lost, and the error is logged only when showLog
			// is set.
			if(showLog){
				Log.e("ActionStatService", "sqlite database reached max size:" +e.getMessage());
			}
		} catch (Exception e) {
			if (showLog) {
				Log.e("ActionStatService", "saveEventData SQLiteException:" + e.getMessage());
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Stores one page visit: page name plus resume and pause times, each encrypted and subject to
	 * the same size check.
	 */
	public synchronized void saveActivity(PageVisit data) {
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("activity_name", encrypt(data.pageName));
		values.put("starttime", encrypt(data.resumeTime));
		values.put("endtime", encrypt(data.pauseTime));

		try {
			db = dbHelper.getWritableDatabase();
			if(!reachedMaxSize(db)){
				//db.insert返回值为当前行Id
				db.insert("activity_action_table", "", values);
			}
		} catch (Exception e) {
			if (showLog) {
				Log.e("ActionStatService", "saveActivityData SQLiteException:" + e.getMessage());
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * run_flag is always the encrypted string "0". Byte counters are turned into decimal strings
	 * before encryption, so txBytes 1024 is stored as the ciphertext of "1024".
	 */
	public synchronized void saveAppUse(NetRecord data) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("runStartTime", encrypt(data.startTime));
		values.put("runEndTime", encrypt(data.endTime));
		values.put("access_type", encrypt(data.networkType));
		values.put("subnet_type", encrypt(data.networkInfo));
		values.put("run_flag", encrypt("0"));
		values.put("transmit_bytes", encrypt(String.valueOf(data.txBytes)));
		values.put("receive_bytes", encrypt( String.valueOf(data.rxBytes)));
		values.put("cur_tx_bytes", encrypt(String.valueOf(data.totalTxBytes)));
		values.put("cur_rx_bytes", encrypt(String.valueOf(data.totalRxBytes)));
		//基站地址与经纬度字段暂不使用，统一写入"null"
		values.put("provice", encrypt(String.valueOf((String) null)));
		values.put("city", encrypt(String.valueOf((String) null)));
		values.put("area", encrypt(String.valueOf((String) null)));
		values.put("address", encrypt(String.valueOf((String) null)));
		values.put("dimension", encrypt(String.valueOf((String) null)));
		values.put("longitude", encrypt(String.valueOf((String) null)));

		try {
			db = dbHelper.getWritableDatabase();
			if(!reachedMaxSize(db)){
				//db.insert返回值为当前行Id
				db.insert("app_use_table", "", values);
			}
		} catch (Exception e) {
			if (showLog) {
				Log.e("ActionStatService", "saveAppUseInfo SQLiteException :" + e.getMessage());
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 清除发送成功的数据：在一个事务中删除各表中_id最大的DB_MAX_NUM条数据。
	 */
	public synchronized void clearSendData() {
		SQLiteDatabase db = null;
		try {
			// All four deletes share one transaction: if any of them throws,
			// setTransactionSuccessful is skipped and every table keeps its rows.
			db = dbHelper.getWritableDatabase();
			//enable Transaction
			db.beginTransaction();
			String deleteAppSql =  buildDeleteSql("app_use_table");
			String deleteEventSql =  buildDeleteSql("event_action_table");
			String deleteActivitySql = buildDeleteSql("activity_action_table");
			String deleteFlowSql = buildDeleteSql("flow_action_table");
			db.execSQL(deleteAppSql);
			db.execSQL(deleteEventSql);
			db.execSQL(deleteActivitySql);
			db.execSQL(deleteFlowSql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (showLog) {
				Log.e("ActionStatService", "deleteSendData SqlException:" + e.getMessage());
			}
		} finally {
			if (db != null) {
				// endTransaction commits only if setTransactionSuccessful ran and otherwise rolls
				// back; the handle is closed afterwards.
				db.endTransaction();
				db.close();
			}
		}
	}
}

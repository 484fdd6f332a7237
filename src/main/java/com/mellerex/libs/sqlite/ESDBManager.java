/*
 * Holds one SQLiteOpenHelper built from an ESDataBaseable. The helper opens the database by that
 * object's name and version and forwards onCreate and onUpgrade to it. initDBManager has to run
 * before getInstance, which returns null until then. Calling initDBManager again replaces the
 * instance.
 */
package com.mellerex.libs.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 按ESDataBaseable打开应用数据库，initDBManager后使用 */
public final class ESDBManager {
	private static ESDBManager instance = null;
	private SQLiteOpenHelper helper;

	private ESDBManager(Context context, final ESDataBaseable dataBaseable) {
		helper = new SQLiteOpenHelper(context, dataBaseable.getDataBasesName(), null,
				dataBaseable.getDataBasesVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				dataBaseable.onCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				dataBaseable.onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	public static synchronized void initDBManager(Context context, ESDataBaseable dataBaseable) {
		// The application context keeps the helper from holding on to an Activity.
		instance = new ESDBManager(context.getApplicationContext(), dataBaseable);
	}

	public static synchronized ESDBManager getInstance(Context context) {
		return instance;
	}

	/** 同一个可写连接，由SQLiteOpenHelper保持 */
	public SQLiteDatabase openDatabase() {
		// The first call creates or upgrades the database, which is when the ESDataBaseable
		// callbacks run.
		return helper.getWritableDatabase();
	}
}

/*
 * Holds one lazily created, process-wide connection object through which both cache singletons get
 * their SQLiteDatabase, opened by ESDBManager.
 */
package com.mellerex.freewifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mellerex.libs.sqlite.ESDBManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class DbConnection {

	private static DbConnection instance = null;

	private AtomicInteger refCount = new AtomicInteger();

	private SQLiteDatabase database = null;

	public static synchronized DbConnection getInstance() {
		if (null == instance) {
			instance = new DbConnection();
		}
		return instance;
	}

	/**
	 * Each call increments refCount and reopens through ESDBManager, storing the returned handle
	 * before handing it back.
	 */
	public synchronized SQLiteDatabase getDatabase(Context context) {
		if (refCount.incrementAndGet() > 0) {
			database = ESDBManager.getInstance(context).openDatabase();
		}
		return database;
	}
}

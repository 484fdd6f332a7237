/*
 * Supplies what ESDBManager passes to SQLiteOpenHelper. Raising the version makes the next open
 * call onUpgrade.
 */
package com.mellerex.libs.sqlite;

import android.database.sqlite.SQLiteDatabase;

/** 应用数据库的描述：名称、版本、建表与升级 */
public interface ESDataBaseable {
	String getDataBasesName();

	int getDataBasesVersion();

	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

/*
 * Supplies the database file name and schema version to the ESDataBaseable contract and builds the
 * system-message and news tables. A fresh database gets both tables from their create statements;
 * an upgrade drops both and recreates them, so cached rows are discarded rather than migrated.
 */
package com.mellerex.freewifi.database;

import android.database.sqlite.SQLiteDatabase;

import com.mellerex.freewifi.db.schema.NewsTable;
import com.mellerex.freewifi.db.schema.SysMessageTable;
import com.mellerex.libs.sqlite.ESDataBaseable;

public final class AppDatabaseHelper implements ESDataBaseable {
	private static String databaseName = "114WiFi.db";
	private static int version = 7;

	@Override
	public String getDataBasesName() {
		return databaseName;
	}

	@Override
	public int getDataBasesVersion() {
		return version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same way whatever oldVersion is, so each version step ends with both tables
		// empty.
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ").append(SysMessageTable.tableName);
		db.execSQL(sb.toString());

		sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ").append(NewsTable.tableName);
		db.execSQL(sb.toString());
		createTables(db);
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL(SysMessageTable.createTableSql);
		db.execSQL(NewsTable.createTableSql);
	}
}

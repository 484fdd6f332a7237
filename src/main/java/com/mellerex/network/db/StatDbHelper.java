/*
 * Creates and migrates the SQLite file netstat.db, which ActionStatDao reads and writes, at schema
 * version 9. A new file runs onCreate, which makes seven tables, each keyed by an autoincrement
 * _id. Opening an older file runs onUpgrade instead. Files below version 4 are dropped and rebuilt
 * empty, while version 4 and later keep their rows and get only the columns added since their
 * version.
 */
package com.mellerex.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库的帮助类
 */
public final class StatDbHelper extends SQLiteOpenHelper {
	public StatDbHelper(Context context) {
		// Raising the version passed here is what triggers onUpgrade on existing files; a new
		// column must go both into onCreate and into a matching onUpgrade step.
		super(context, "netstat.db", null, 9);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// SQLite column types are only affinities, so the BLOB columns hold the Base64 text that
		// ActionStatDao writes.
		db.execSQL("CREATE TABLE base_info_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, appid BLOB,IMSI BLOB,IMEI BLOB,model BLOB,clientOsVersion BLOB,pixel BLOB,appVersion BLOB,reportTime BLOB,reportPeroid BLOB,MAX_SEND_FLOW BLOB,calllog_reportTime BLOB)");
		db.execSQL("CREATE TABLE flow_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, receive_bytes BLOB,transmit_bytes BLOB,run_time BLOB,access_type BLOB,flow_Type BLOB)");
		// These column names must match the ones queried in getEvents and written in saveEvent.
		db.execSQL("CREATE TABLE event_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id BLOB,otherMsg BLOB,create_time BLOB,subEvent BLOB,ip VARCHAR(20),account VARCHR(32),accountType VARCHAR(2),IMEI VARCHAR(32),key_version VARCHAR(10), model VARCHAR(20),mac VARCHAR(32),network VARCHAR(32),networkType VARCHAR(32),channelMark VARCHAR(32),latitude VARCHAR(32),longitude VARCHAR(32),clientOsVersion VARCHAR(20))");
		db.execSQL("CREATE TABLE activity_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_name BLOB,starttime BLOB,endtime BLOB)");
		db.execSQL("CREATE TABLE app_use_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, runStartTime BLOB,runEndTime BLOB,access_type BLOB,transmit_bytes BLOB,receive_bytes BLOB,subnet_type BLOB,run_flag BLOB,cur_tx_bytes BLOB,cur_rx_bytes BLOB,provice BLOB,city BLOB,area BLOB,address BLOB,dimension BLOB,longitude BLOB)");
		db.execSQL("CREATE TABLE flow_limit(_id INTEGER PRIMARY KEY AUTOINCREMENT, month BLOB,flow BLOB)");
		db.execSQL("CREATE TABLE all_apps_table_yun(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id BLOB,otherMsg BLOB,create_time BLOB,subEvent BLOB)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//版本低于4的数据库直接删表重建，将各自数据整体清零，非精细化升级。
		if (oldVersion < 4) {
			// Tables are dropped first so that the CREATE TABLE statements in onCreate do not fail
			// on tables that already exist.
			db.execSQL("DROP TABLE IF EXISTS stat_table");
			db.execSQL("DROP TABLE IF EXISTS base_info_table");
			db.execSQL("DROP TABLE IF EXISTS flow_action_table");
			db.execSQL("DROP TABLE IF EXISTS event_action_table");
			db.execSQL("DROP TABLE IF EXISTS activity_action_table");
			db.execSQL("DROP TABLE IF EXISTS app_use_table");
			db.execSQL("DROP TABLE IF EXISTS flow_limit");
			db.execSQL("DROP TABLE IF EXISTS all_apps_table_yun");
			onCreate(db);
		} else if (oldVersion == 4) {
			// This else-if runs only for exactly version 4, and the blocks below still run after
			// it.
			db.execSQL("ALTER TABLE base_info_table ADD COLUMN calllog_reportTime  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN subnet_type  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN run_flag  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN cur_tx_bytes  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN cur_rx_bytes  BLOB");
		}
		// Steps add up by version: from 4 the file gets all three blocks, from 5 the last two, and
		// from 6 to 8 only the event columns. A file below 4 skips both blocks.
		if (oldVersion == 4 || oldVersion == 5) {
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN provice  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN city  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN area  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN address  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN dimension  BLOB");
			db.execSQL("ALTER TABLE app_use_table ADD COLUMN longitude  BLOB");
		}

		// 重建的表已包含这些列，只给保留下来的旧表补列
		if (oldVersion >= 4 && oldVersion < 9) {
			// ALTER TABLE ADD COLUMN fails if the column already exists, so each step must run
			// only for versions that lack those columns.
			db.execSQL("ALTER TABLE event_action_table ADD COLUMN mac VARCHR(32);");
			db.execSQL("ALTER TABLE event_action_table ADD COLUMN network VARCHR(32);");
			db.execSQL("ALTER TABLE event_action_table ADD COLUMN networkType VARCHR(32);");
			db.execSQL("ALTER TABLE event_action_table ADD COLUMN channelMark VARCHR(32);");
			db.execSQL("ALTER TABLE event_action_table ADD COLUMN latitude VARCHR(32);");
			db.execSQL("ALTER TABLE event_action_table ADD COLUMN longitude VARCHR(32);");
		}
	}
}

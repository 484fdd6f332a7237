/*
 * Process-wide SQLite singleton holding two tables: stattb, with one row per click or impression,
 * and cache, with raw ad JSON strings grouped by ad place id. Each method locks the singleton,
 * opens the database, does its work and closes it again, so the shared database field is only used
 * under that lock. loadAds parses the cached JSON into AdInfo objects after releasing the lock.
 * Errors are printed or dropped rather than thrown.
 */
package com.mellerex.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class StatDatabase extends SQLiteOpenHelper {
	private SQLiteDatabase database = null;
	private static StatDatabase instance;
	/**
	 * The column order here is the order that the positional ten-value inserts from the stat
	 * threads depend on.
	 */
	private static String createStatTableSql = "create table stattb(ad_id text not null,stat_type integer not null,app_id text not null,start_time text not null,test_flag text,dyn_content text,adPlaceId text,provinceName text,cityName text,phoneNum text);";//统计表sql
	private static String createCacheTableSql = "CREATE TABLE IF NOT EXISTS cache"+"(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+"adPlaceId text not null,"+"data text);";//缓存表sql

	private StatDatabase(Context context) {
		// Raising the version number above 7 runs onUpgrade on existing installs, which drops both
		// tables.
		super(context, "statdb", null, 7);
	}

	public static StatDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new StatDatabase(context);
		}
		return instance;
	}

	public ArrayList loadAds(Context context, String adPlaceId) {
		ArrayList ads = new ArrayList();
		ArrayList result = new ArrayList();
		// Locks the same object as every other method, so reads and writes never overlap on the
		// shared database field.
		synchronized (instance) {
			try {
				database = getReadableDatabase();
				Cursor cursor = database.rawQuery("select data from cache where adPlaceId=?", new String[]{adPlaceId});
				while (cursor.moveToNext()) {
					String json = cursor.getString(cursor.getColumnIndex("data"));
					result.add(json);
				}
			} catch (Exception e) {
			} finally {
				database.close();
			}
		}
		// Rows that fail to parse are skipped, so the result can be shorter than the number of
		// cached rows. It is empty, never null, when nothing is cached or the query fails.
		int size = result.size();
		for (int i = 0; i < size; ++i) {
			AdInfo adInfo;
			try {
				adInfo = AdInfo.parse(context, (String) result.get(i));
				ads.add(adInfo);
			} catch (Exception e) {
				e.printStackTrace();//解析json键报错
			}
		}
		return ads;
	}

	/**
	 * The caller's SQL must return all ten stattb columns by name, because a missing column gives
	 * index -1, the read throws, and the method returns null. No matching rows give an empty list.
	 */
	public ArrayList queryStats(String sql) {
		ArrayList stats = null;
		synchronized (instance) {
			try {
				database = getReadableDatabase();
				Cursor cursor = database.rawQuery(sql, null);
				System.out.println("DBAdapter游标条目："+cursor.getCount());
				stats = new ArrayList();
				while (cursor.moveToNext()) {
					StatBean bean = new StatBean();
					bean.setAdId(cursor.getString(cursor.getColumnIndex("ad_id")));
					bean.setStatType(cursor.getInt(cursor.getColumnIndex("stat_type")));
					bean.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
					bean.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
					bean.setTestFlag(cursor.getString(cursor.getColumnIndex("test_flag")));
					bean.setDynContent(cursor.getString(cursor.getColumnIndex("dyn_content")));
					bean.setAdPlaceId(cursor.getString(cursor.getColumnIndex("adPlaceId")));
					bean.setProvinceName(cursor.getString(cursor.getColumnIndex("provinceName")));
					bean.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
					bean.setPhoneNum(cursor.getString(cursor.getColumnIndex("phoneNum")));
					stats.add(bean);
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				stats = null;
			} finally {
				database.close();
			}
		}
		return stats;
	}

	public void clearStats() {
		synchronized (instance) {
			try {
				database = getReadableDatabase();
				// Removes every stat row; the cache table is left as it is.
				database.execSQL("delete from stattb");
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
	}
	/**
	 * 缓存保存
	 * @param adPlaceId
	 * @param jsonList
	 */
	public void saveCache(String adPlaceId, List jsonList) {
		// An empty list writes nothing and does not open the database.
		if (jsonList.size() > 0) {
			synchronized (instance) {
				try {
					List list = new ArrayList();
					int size = jsonList.size();
					for (int i = 0; i < size; ++i) {
						ContentValues cv = new ContentValues();
						cv.put("adPlaceId", adPlaceId);
						cv.put("data", (String) jsonList.get(i));
						list.add(cv);
					}
					database = getWritableDatabase();
					// One transaction commits the whole batch at once instead of once per row.
					database.beginTransaction();
					int size2 = list.size();
					for (int j = 0; j < size2; ++j) {
						database.insert("cache", null, (ContentValues) list.get(j));
					}
					database.setTransactionSuccessful();
					database.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					database.close();
				}
			}
		}
	}
	/**
	 * 统计数保存到数据库
	 * ["adId","statType"..]
	 * @param sql
	 * @param args
	 */
	public void execStatement(String sql, Object[] args) {
		synchronized (instance) {
			try {
				database = getWritableDatabase();
				// args bind to the ? placeholders in order; the stat threads pass ten values, one
				// for each stattb column.
				database.execSQL(sql, args);
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
	}

	public void deleteCache(String adPlaceId) {
		synchronized (instance) {
			try {
				database = getReadableDatabase();
				// Removes every cached row for this place id, while rows for other places stay.
				database.delete("cache", " adPlaceId=? ", new String[]{adPlaceId});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createStatTableSql);
		db.execSQL(createCacheTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade throws away all stored stats and cached ads instead of migrating them.
		db.execSQL("drop table if exists stattb");
		db.execSQL("drop table if exists cache");
		onCreate(db);
	}
}

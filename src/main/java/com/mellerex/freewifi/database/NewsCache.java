/*
 * Caches news items in one SQLite table and tags each row with a place value. saveTopNews inserts
 * its list tagged 1 and saveNormalNews tags its list 0. queryNews and queryTopNews read rows back
 * into NewsModel objects, and the clear and remove methods delete by tag or by id. One instance,
 * created on the first getInstance call, takes its database handle from DbConnection using the
 * application context. Each database access runs inside the instance's lock object, so reads and
 * writes through this cache do not interleave.
 */
package com.mellerex.freewifi.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.db.schema.NewsTable;
import com.mellerex.freewifi.models.news.NewsModel;

import java.util.ArrayList;
import java.util.List;

public final class NewsCache {

    private static NewsCache instance = null;

    /**
     * Assigned only in the constructor and shared by every method.
     */
    private SQLiteDatabase database = null;
    /**
     * Guards each statement or transaction on database; converting lists to values or SQL text
     * happens outside it where the method allows.
     */
    private Object lock = new Object();

    private NewsCache() {
        this.database = DbConnection.getInstance().getDatabase(
                WIFIApplication.getInstance());
    }

    public static synchronized NewsCache getInstance() {
        if (null == instance) {
            instance = new NewsCache();
        }
        return instance;
    }

    /**
     * Converts each NewsModel into ContentValues, taking the place column from type rather than
     * from the model, then inserts all rows in one transaction. A null or empty list returns
     * without touching the database.
     */
    private void insertNews(List<NewsModel> newsList, int type) {
        if (null != newsList && newsList.size() > 0) {
            List<ContentValues> vList = new ArrayList<ContentValues>();
            int size = newsList.size();
            for (int i = 0; i < size; i++) {
                ContentValues v = new ContentValues();
                NewsModel news = newsList.get(i);
                v.put(NewsTable.newsIdColumn, news.id);
                v.put(NewsTable.showTypeColumn, news.showType);
                v.put(NewsTable.titleColumn, news.title);
                v.put(NewsTable.originColumn, news.origin);
                v.put(NewsTable.showUrlColumn, news.showUrl);
                v.put(NewsTable.summaryColumn, news.summary);
                v.put(NewsTable.publishMarkColumn, news.publishMark);
                v.put(NewsTable.createTimeColumn, news.createTime);
                v.put(NewsTable.updateTimeColumn, news.updateTime);
                v.put(NewsTable.orderbyColumn, news.orderby);
                v.put(NewsTable.isTopColumn, news.isTop);
                v.put(NewsTable.publisherColumn, news.publisher);
                v.put(NewsTable.publisherNameColumn, news.publisherName);
                v.put(NewsTable.publishTimeColumn, news.publishTime);
                v.put(NewsTable.topTimeColumn, news.TopTime);
                v.put(NewsTable.placeColumn, type);
                vList.add(v);
            }

            // Building vList first keeps the lock held only for the inserts, and the transaction
            // commits the batch together.
            synchronized (lock) {
                this.database.beginTransaction();
                int vSize = vList.size();
                for (int i = 0; i < vSize; i++) {
                    this.database.insert(NewsTable.tableName, null, vList.get(i));
                }
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }
        }
    }

    private void deleteNewsByType(int type) {
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("delete from ").append(NewsTable.tableName);

        // Only 0 and 1 add a filter; any other type leaves the statement unfiltered, e.g. type 2
        // yields a delete of every row in the table.
        if (0 == type || 1 == type) {
            sbBuilder.append(" where ").append(NewsTable.placeColumn)
                    .append("=").append(type);
        }
        synchronized (lock) {
            this.database.execSQL(sbBuilder.toString());
        }
    }

    /**
     * Returns all rows for one place as a list, empty when none match. Type 1 reads top news
     * ordered by topTime, newest first; every other value, e.g. 0 or 5, falls back to place 0
     * ordered by updateTime descending.
     */
    public List<NewsModel> queryNews(int type) {
        List<NewsModel> newsList = new ArrayList<NewsModel>();
        synchronized (lock) {
            StringBuilder where = new StringBuilder();
            where.append(NewsTable.placeColumn).append("=0");
            StringBuilder orderBy = new StringBuilder();
            orderBy.append(NewsTable.updateTimeColumn).append(" DESC ");

            if (1 == type) {
                where = new StringBuilder();
                where.append(NewsTable.placeColumn).append("=").append(type);
                orderBy = new StringBuilder();
                orderBy.append(NewsTable.topTimeColumn).append(" DESC ");
            }

            // Passing null columns selects every column, so each getColumnIndex below finds its
            // name; selection arguments are null because the where clause already holds its
            // values.
            Cursor cursor = this.database.query(NewsTable.tableName, null, where.toString(),
                    null, null, null,
                    orderBy.toString());

            // moveToFirst fails on an empty result, leaving newsList empty; otherwise the loop
            // walks each row until it is past the last one.
            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    NewsModel news = new NewsModel();
                    // Fields mirror what insertNews writes, but the place column is not read back,
                    // so a returned model does not record which list it came from.
                    news.id = cursor.getString(cursor
                            .getColumnIndex(NewsTable.newsIdColumn));
                    news.showType = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.showTypeColumn));
                    news.title = cursor.getString(cursor
                            .getColumnIndex(NewsTable.titleColumn));

                    news.origin = cursor.getString(cursor
                            .getColumnIndex(NewsTable.originColumn));
                    news.showUrl = cursor
                            .getString(cursor
                                    .getColumnIndex(NewsTable.showUrlColumn));
                    news.summary = cursor.getString(cursor
                            .getColumnIndex(NewsTable.summaryColumn));
                    news.publishMark = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.publishMarkColumn));

                    news.createTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.createTimeColumn));
                    news.updateTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.updateTimeColumn));
                    news.orderby = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.orderbyColumn));
                    news.isTop = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.isTopColumn));
                    news.publisher = cursor.getString(cursor
                            .getColumnIndex(NewsTable.publisherColumn));
                    news.publisherName = cursor
                            .getString(cursor
                                    .getColumnIndex(NewsTable.publisherNameColumn));
                    news.publishTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.publishTimeColumn));
                    news.TopTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.topTimeColumn));
                    newsList.add(news);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not it had rows.
            if (null != cursor) {
                cursor.close();
            }
        }
        return newsList;
    }

    /**
     * Appends top news with place 1; existing top rows stay unless clearTopNews runs first.
     */
    public void saveTopNews(List<NewsModel> topNewsList) {
        insertNews(topNewsList, 1);
    }

    /**
     * Reads place 1 rows, newest topTime first, and keeps only the first one; returns null if
     * there are none.
     */
    public NewsModel queryTopNews() {
        NewsModel news = null;
        StringBuilder where = new StringBuilder();
        where.append(NewsTable.placeColumn).append("=1");
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(NewsTable.topTimeColumn).append(" DESC ");

        synchronized (lock) {
            Cursor cursor = this.database.query(NewsTable.tableName, null, where.toString(),
                    null, null, null,
                    orderBy.toString());

            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    news = new NewsModel();
                    news.id = cursor.getString(cursor
                            .getColumnIndex(NewsTable.newsIdColumn));
                    news.showType = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.showTypeColumn));
                    news.title = cursor.getString(cursor
                            .getColumnIndex(NewsTable.titleColumn));

                    news.origin = cursor.getString(cursor
                            .getColumnIndex(NewsTable.originColumn));
                    news.showUrl = cursor
                            .getString(cursor
                                    .getColumnIndex(NewsTable.showUrlColumn));
                    news.summary = cursor.getString(cursor
                            .getColumnIndex(NewsTable.summaryColumn));
                    news.publishMark = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.publishMarkColumn));

                    news.createTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.createTimeColumn));
                    news.updateTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.updateTimeColumn));
                    news.orderby = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.orderbyColumn));
                    news.isTop = cursor.getInt(cursor
                            .getColumnIndex(NewsTable.isTopColumn));
                    news.publisher = cursor.getString(cursor
                            .getColumnIndex(NewsTable.publisherColumn));
                    news.publisherName = cursor
                            .getString(cursor
                                    .getColumnIndex(NewsTable.publisherNameColumn));
                    news.publishTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.publishTimeColumn));
                    news.TopTime = cursor.getString(cursor
                            .getColumnIndex(NewsTable.topTimeColumn));
                    // Stops after the first row, so the loop body runs at most once.
                    break;
                }
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return news;
    }

    /**
     * Appends normal news with place 0; existing normal rows stay unless clearNormalNews or
     * removeNews deletes them.
     */
    public void saveNormalNews(List<NewsModel> normalNewsList) {
        insertNews(normalNewsList, 0);
    }

    /**
     * Deletes only rows with place 1.
     */
    public void clearTopNews() {
        deleteNewsByType(1);
    }

    /**
     * 从这些新闻里面，删除缓存中存在的相同新闻
     */
    public void removeNews(List<NewsModel> newsList) {
        // Deletes place 0 rows whose news id matches any id in the list; top news rows with the
        // same ids are kept. Null or empty input does nothing.
        if (null != newsList && newsList.size() > 0) {
            String fmt = "delete from " + NewsTable.tableName + " where "
                    + NewsTable.placeColumn + "=0"
                    + " and " + NewsTable.newsIdColumn + " in (%s);";
            // Each id is escaped by toSqlValue and followed by a comma, e.g. ids a and b give
            // 'a','b', before trimming.
            String ids = "";
            int size = newsList.size();
            for (int i = 0; i < size; i++) {
                NewsModel news = newsList.get(i);
                ids += (toSqlValue(news.id) + ",");
            }

            // Drops the trailing comma, turning 'a','b', into 'a','b' for the IN list.
            if (-1 != ids.lastIndexOf(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            synchronized (lock) {
                // A null id becomes NULL in the list, which an IN comparison never matches, so
                // such items delete nothing.
                this.database.execSQL(String.format(fmt, ids));
            }
        }
    }

    /**
     * Deletes only rows with place 0.
     */
    public void clearNormalNews() {
        deleteNewsByType(0);
    }

    // Escapes a value as an SQL literal; null becomes NULL
    private static String toSqlValue(String value) {
        StringBuilder sb = new StringBuilder();
        DatabaseUtils.appendValueToSql(sb, value);
        return sb.toString();
    }
}

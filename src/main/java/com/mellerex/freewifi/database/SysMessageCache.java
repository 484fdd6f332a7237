/*
 * Stores per-user system messages in SQLite and answers the inbox queries. saveMessages stamps and
 * inserts a batch, queryMessages and countUnread read one user's rows, and markAsRead and
 * deleteMessages change them. One lazily created instance gets its database from DbConnection and
 * runs each database step under its own lock object. Each username written into SQL text is
 * escaped with toSqlValue first.
 */
package com.mellerex.freewifi.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.db.schema.SysMessageTable;
import com.mellerex.freewifi.models.msg.SysMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class SysMessageCache {

	private static SysMessageCache instance = null;
	private SQLiteDatabase database = null;

	private Object lock = new Object();

	/**
	 * Shares the handle from DbConnection; the lock below only orders calls made through this
	 * cache.
	 */
	private SysMessageCache() {
		database = DbConnection.getInstance().getDatabase(
				WIFIApplication.getInstance());
	}

	public static synchronized SysMessageCache getInstance() {
		if (null == instance) {
			instance = new SysMessageCache();
		}
		return instance;
	}

	/**
	 * 根据用户名查找消息
	 */
	public List<SysMessage> queryMessages(String username) {
		// Stays null when no row matches, so callers get null rather than an empty list for a user
		// with no messages.
		List<SysMessage> messageList = null;
		synchronized (lock) {
			StringBuilder where = new StringBuilder();
			where.append(SysMessageTable.usernameColumn).append(" =")
					.append(toSqlValue(username));

			StringBuilder orderBy = new StringBuilder();
			orderBy.append(SysMessageTable.idColumn).append(" DESC");

			Cursor cursor = this.database.query(SysMessageTable.tableName,
					null, where.toString(), null, null, null,
					orderBy.toString());

			if (null != cursor && cursor.moveToFirst()) {
				messageList = new ArrayList<SysMessage>();
				while (!cursor.isAfterLast()) {
					SysMessage sysMessage = new SysMessage();
					sysMessage._id = cursor.getLong(cursor
							.getColumnIndex(SysMessageTable.idColumn));
					sysMessage.id = cursor.getLong(cursor
							.getColumnIndex(SysMessageTable.messageIdColumn));
					sysMessage.title = cursor.getString(cursor
							.getColumnIndex(SysMessageTable.titleColumn));
					sysMessage.content = cursor.getString(cursor
							.getColumnIndex(SysMessageTable.contentColumn));
					sysMessage.pushMode = cursor.getInt(cursor
							.getColumnIndex(SysMessageTable.pushModeColumn));
					sysMessage.createTime = cursor.getString(cursor
							.getColumnIndex(SysMessageTable.createTimeColumn));
					sysMessage.isRead = cursor.getInt(cursor
							.getColumnIndex(SysMessageTable.isReadColumn));
					sysMessage.username = cursor.getString(cursor
							.getColumnIndex(SysMessageTable.usernameColumn));
					cursor.moveToNext();
					messageList.add(sysMessage);
				}
			}
			if (null != cursor) {
				cursor.close();
			}
		}

		return messageList;
	}

	/**
	 * 保存消息
	 */
	public void saveMessages(List<SysMessage> newMessageList,
			String username) {
		// A null or empty list inserts nothing and leaves every createTime untouched.
		if (null != newMessageList && newMessageList.size() > 0) {
			synchronized (lock) {
				int size = newMessageList.size();
				List<ContentValues> vList = new ArrayList<ContentValues>();

				// One timestamp in yyyy-MM-dd HH:mm:ss form is shared by the whole batch;
				// Calendar.MONTH counts from 0, so January's 0 becomes 01.
				Calendar now = Calendar.getInstance();
				String time = String.format(
						"%d-%02d-%02d %02d:%02d:%02d",
						now.get(Calendar.YEAR), (now.get(Calendar.MONTH) + 1),
						now.get(Calendar.DAY_OF_MONTH),
						now.get(Calendar.HOUR_OF_DAY),
						now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
				for (int i = 0; i < size; i++) {
					SysMessage sysMessage = newMessageList.get(i);
					// Writing the stamp back into each passed object lets markAsRead later match
					// the stored createTime.
					sysMessage.createTime = time;
					ContentValues v = new ContentValues();
					v.put(SysMessageTable.messageIdColumn, sysMessage.id);
					v.put(SysMessageTable.titleColumn, sysMessage.title);
					v.put(SysMessageTable.contentColumn, sysMessage.content);
					v.put(SysMessageTable.pushModeColumn, sysMessage.pushMode);
					// isRead and the row id are not put here, so their stored values come from the
					// table definition.
					v.put(SysMessageTable.createTimeColumn, time);
					v.put(SysMessageTable.usernameColumn, username);
					vList.add(v);
				}

				this.database.beginTransaction();
				int vSize = vList.size();
				for (int i = 0; i < vSize; i++) {
					this.database.insert(SysMessageTable.tableName, null,
							vList.get(i));
				}
				this.database.setTransactionSuccessful();
				this.database.endTransaction();
			}
		}
	}

	/**
	 * 标识为已读
	 */
	public boolean markAsRead(SysMessage message, String username) {
		// Sets isRead to 1 on rows matching the message id, its saved createTime and the username,
		// and reports true only if at least one row changed; a null message returns false.
		boolean isSuccess = false;
		if (null != message) {
			synchronized (lock) {
				ContentValues v = new ContentValues();
				v.put(SysMessageTable.isReadColumn, 1);

				String where = SysMessageTable.messageIdColumn + "="
						+ message.id + " and "
						+ SysMessageTable.createTimeColumn + "="
						+ toSqlValue(message.createTime) + " and  "
						+ SysMessageTable.usernameColumn + "=" + toSqlValue(username);
				int rCount = this.database.update(SysMessageTable.tableName,
						v, where, null);

				if (rCount > 0) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 统计指定用户未读消息数量
	 */
	public int countUnread(String username) {
		int count = 0;
		synchronized (lock) {
			StringBuilder sbBuilder = new StringBuilder();
			// count(*) yields one row even for zero matches, so the result is read through the
			// alias number.
			sbBuilder.append("select count(*) as number from ")
					.append(SysMessageTable.tableName).append(" where  ")
					.append(SysMessageTable.usernameColumn).append("=")
					.append(toSqlValue(username))
					.append(" and ").append(SysMessageTable.isReadColumn)
					.append("=0");

			Cursor cursor = this.database.rawQuery(sbBuilder.toString(), null);
			if (null != cursor && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("number"));
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 删除消息
	 */
	public boolean deleteMessages(List<SysMessage> messageList, String username) {
		// Deletes by the local row id _id, not the server message id, limited to the given user.
		// Null or empty input returns true without a query; otherwise the result is true only when
		// at least one row was deleted.
		synchronized (lock) {

			if (null != messageList && messageList.size() > 0) {
				String ids = " in (";
				int size = messageList.size();
				for (int i = 0; i < size; i++) {
					SysMessage message = messageList.get(i);
					ids += (message._id + ",");

				}

				// Cuts the last comma, e.g. _id values 3 and 7 give " in (3,7" before the closing
				// parenthesis and user filter are added.
				int li = ids.lastIndexOf(",");
				if (-1 != li) {
					ids = ids.substring(0, li);
				}

				ids += (") and " + SysMessageTable.usernameColumn + " = "
						+ toSqlValue(username));

				int count = this.database.delete(SysMessageTable.tableName,
						(SysMessageTable.idColumn + ids), null);
				if (count > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	// Escapes a value as an SQL literal; null becomes NULL
	private static String toSqlValue(String value) {
		StringBuilder sb = new StringBuilder();
		DatabaseUtils.appendValueToSql(sb, value);
		return sb.toString();
	}
}

/*
 * Stores cached push messages in one SQLite table, t_cachedmsg, through a single helper that init
 * creates and getInstance returns. A static SQLiteDatabase handle is opened in the constructor and
 * shared by insertAll, delete and query, and getDatabase reopens it if it has been closed. Rows
 * are written from each entity's toContentValues. They are read back by creating the entity class
 * reflectively and passing every non-null column to setValue. init must run before getInstance
 * returns anything but null.
 */
package com.iflytek.pushclient.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.pushclient.database.entity.DbEntity;
import com.iflytek.pushclient.util.PushLog;

import java.util.ArrayList;
import java.util.List;

public class PushDatabase extends SQLiteOpenHelper {
	/**
	 * Holds the helper built by the latest init call; it stays null until init runs.
	 */
	private static PushDatabase instance = null;
	/**
	 * Shared by every instance; the constructor opens it, and close closes only this handle.
	 */
	private static SQLiteDatabase database = null;

	public static PushDatabase getInstance() {
		return instance;
	}

	private PushDatabase(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "Xpush.db", factory, version);
		// Opening here runs onCreate or onUpgrade on first use. It also sets the static handle
		// that init checks right after construction.
		database = this.getReadableDatabase();
	}

	private PushDatabase(Context context) {
		this(context, 1);
	}

	private PushDatabase(Context context, int version) {
		this(context, null, version);
	}

	/**
	 * Each call closes and replaces the previous instance, and the static handle is reopened when it
	 * has been closed.
	 */
	public static void init(Context context) {
		if (null != instance) {
			instance.close();
		}
		instance = new PushDatabase(context);
		if (!database.isOpen()) {
			database = instance.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// msgId is UNIQUE, so inserting a second row with the same msgId fails and insert reports
		// -1 for that row.
		sb.append("create table if not exists t_cachedmsg(").append("[_id] integer PRIMARY KEY ASC AUTOINCREMENT UNIQUE NOT NULL").append(",[msgId] text UNIQUE").append(",[appId] text").append(",[msgType] text").append(",[title] text").append(",[content] text")
				.append(",[icon] text").append(",[action] text").append(",[expireTime] integer").append(",[nofityShowTime] integer").append(",[sid] text").append(",[notificationBuilderId] integer").append(",[customAction] text").append(",[extraContent] text")
				.append(",[recvTime] bigint);");
		db.execSQL(sb.toString());
	}

	private SQLiteDatabase getDatabase() {
		if (!database.isOpen()) {
			database = this.getReadableDatabase();
		}
		return database;
	}

	/**
	 * Returns -1 for a null or empty list, otherwise the number of rows inserted; for example,
	 * three entities where one repeats a stored msgId give 2.
	 */
	public <T extends DbEntity> long insertAll(final String tableName, final List<T> entitys) {
		long resultValue = -1;
		if (entitys != null && entitys.size() != 0) {
			SQLiteDatabase database = getDatabase();
			if (null == database) {
				PushLog.logError("XPushDatabase", "insert | database not exist, will create a new one.");
				database = this.getReadableDatabase();
				return -1;
			} else {
				resultValue = 0;
				long insertValue = 0;
				for (T entity : entitys) {
					ContentValues values = entity.toContentValues();
					insertValue = database.insert(tableName, null, values);
					if (-1 != insertValue) {
						resultValue++;
					}
				}
			}
		} else {
			resultValue = -1;
		}
		return resultValue;
	}

	public long delete(String tableName, String whereClause, String[] whereArgs) {
		long deleteValue = -1;
		SQLiteDatabase database = getDatabase();
		if (null == database) {
			PushLog.logError("XPushDatabase", "delete | database not exist, will create a new one.");
			database = this.getReadableDatabase();
			return deleteValue;
		}
		deleteValue = database.delete(tableName, whereClause, whereArgs);
		return deleteValue;
	}

	@SuppressLint("NewApi")
	public <T extends DbEntity> List<T> query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, Class<T> entityClass) {
		List<T> entitys = null;
		SQLiteDatabase database = getDatabase();
		if (null == database) {
			PushLog.logError("XPushDatabase", "query | database not exist, will create a new one.");
			database = this.getReadableDatabase();
			return null;
		} else {
			if (null == entityClass) {
				PushLog.logError("XPushDatabase", "query | entity Class is null.");
				return null;
			}
			entitys = new ArrayList<T>();
			T entity = null;
			Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			while (cursor.moveToNext()) {
				try {
					entity = entityClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
					entity = null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					entity = null;
				}
				final String columnName[] = cursor.getColumnNames();
				for (int i = 0; i < columnName.length; i++) {
					int cIndex = cursor.getColumnIndex(columnName[i]);
					// Each column is passed in its SQLite storage type: integers as long, reals as
					// double, text as String and blobs as byte arrays. NULL columns are skipped,
					// leaving the entity's default value.
					switch (cursor.getType(cIndex)) {
						case Cursor.FIELD_TYPE_BLOB :
							final byte[] blob = cursor.getBlob(cIndex);
							entity.setValue(columnName[i], blob);
							break;
						case Cursor.FIELD_TYPE_FLOAT :
							final double fl = cursor.getDouble(cIndex);
							entity.setValue(columnName[i], fl);
							break;
						case Cursor.FIELD_TYPE_INTEGER :
							final long lo = cursor.getLong(cIndex);
							entity.setValue(columnName[i], lo);
							break;
						case Cursor.FIELD_TYPE_STRING :
							final String st = cursor.getString(cIndex);
							entity.setValue(columnName[i], st);
							break;
						case Cursor.FIELD_TYPE_NULL :
							break;
					}
				}
				entitys.add(entity);
			}
			cursor.close();
			if (entitys.size() == 0) {
				entitys = null;
			}
		}
		return entitys;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PushLog.logWarn("XPushDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion);
		// Any version change drops the table and recreates it empty, discarding the cached
		// messages.
		if (newVersion != oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS t_cachedmsg");
			createTable(db);
		}
	}

	@Override
	public void close() {
		// Closes the shared handle; getDatabase reopens it on the next call.
		database.close();
	}
}

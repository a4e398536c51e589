package com.iflytek.statssdk.storage.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.statssdk.storage.core.store.ConfigStore;
import com.iflytek.statssdk.storage.database.table.DbTable;

/**
 * SDK的SQLite数据库；表在注册时建立
 */
public final class LogStorageManager {

    private static LogStorageManager instance;

    private SQLiteDatabase database;

    private LogStorageManager() {
    }

    public static synchronized LogStorageManager getInstance() {
        if (instance == null) {
            instance = new LogStorageManager();
        }
        return instance;
    }

    /**
     * 打开数据库，已打开时不变
     */
    public synchronized void init(Context context) {
        if (database == null) {
            // Opened once and never closed here. Later init calls keep the first database, even
            // when given another context.
            database = context.openOrCreateDatabase("stats_sdk.db", Context.MODE_PRIVATE, null);
        }
    }

    public synchronized void register(ConfigStore store) {
        // register and addTable need init first; before it, they pass a null database.
        store.create(database);
    }

    public synchronized void addTable(DbTable table) {
        table.create(database);
    }
}

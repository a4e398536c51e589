package com.iflytek.statssdk.storage.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 日志表：lt为文本日志，lm为监控日志
 */
public class DbTable implements DbStore<LogEntity> {

    /**
     * One of the table names lt, lm or st; it is placed into SQL unquoted.
     */
    private final String name;
    /**
     * Null until create runs, so every other method needs create to have been called first.
     */
    private SQLiteDatabase database;

    public DbTable(String name) {
        this.name = name;
    }

    public void create(SQLiteDatabase database) {
        this.database = database;
        // IF NOT EXISTS lets create run on every open without failing on an existing table. All
        // tables get version and channel, but only StatsTable fills them.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "etype TEXT, ename TEXT, ccode TEXT, count INTEGER, data TEXT, time INTEGER, timely INTEGER, "
                + "impt INTEGER, version TEXT, channel TEXT)");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int count(int importance) {
        // Counts rows of that importance only, whatever their time or type.
        return (int) DatabaseUtils.queryNumEntries(database, name, "impt=?", new String[]{String.valueOf(importance)});
    }

    @Override
    public List<LogEntity> query(int limit, String[] condition) {
        List<LogEntity> logs = new ArrayList<LogEntity>();
        // Rows come oldest first by time. A limit of -1 becomes "-1", which SQLite reads as no
        // limit. condition must have at least one element, and a null condition[0] selects every
        // row.
        Cursor c = database.query(name, null, condition[0], args(condition), null, null, "time", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                // The subclass builds the entity first, so it can read its own columns; the base
                // columns below then overwrite any it set.
                LogEntity log = newEntity(c);
                log.id = c.getInt(c.getColumnIndex("id"));
                log.eventType = c.getString(c.getColumnIndex("etype"));
                log.eventName = c.getString(c.getColumnIndex("ename"));
                log.setControlCode(c.getString(c.getColumnIndex("ccode")));
                log.count = c.getInt(c.getColumnIndex("count"));
                log.logData = c.getString(c.getColumnIndex("data"));
                log.time = c.getLong(c.getColumnIndex("time"));
                log.setTimely(c.getInt(c.getColumnIndex("timely")));
                log.setImportance(c.getInt(c.getColumnIndex("impt")));
                logs.add(log);
            }
        } finally {
            c.close();
        }
        return logs;
    }

    @Override
    public void insert(List<LogEntity> rows) {
        for (LogEntity log : rows) {
            ContentValues values = new ContentValues();
            values.put("etype", log.eventType);
            values.put("ename", log.eventName);
            values.put("ccode", log.getControlCode());
            values.put("count", log.count);
            values.put("data", log.logData);
            values.put("time", log.time);
            values.put("timely", log.getTimely());
            values.put("impt", log.getImportance());
            putExtra(values, log);
            // Rows are written one at a time with no transaction. The id is left to AUTOINCREMENT
            // and is not copied back to the entity.
            database.insert(name, null, values);
        }
    }

    @Override
    public void update(LogEntity row, String[] condition) {
        ContentValues values = new ContentValues();
        // Only the count column changes; the other fields of row are ignored.
        values.put("count", row.count);
        database.update(name, values, condition[0], args(condition));
    }

    @Override
    public void delete(String[] condition) {
        database.delete(name, condition[0], args(condition));
    }

    protected LogEntity newEntity(Cursor c) {
        return new LogEntity();
    }

    protected void putExtra(ContentValues values, LogEntity log) {
    }

    private static String[] args(String[] condition) {
        // {"impt=? AND time<?", "2", "100"} gives {"2", "100"}. A one-element condition gives
        // null, so its clause must hold no ?.
        return condition.length > 1 ? Arrays.copyOfRange(condition, 1, condition.length) : null;
    }
}

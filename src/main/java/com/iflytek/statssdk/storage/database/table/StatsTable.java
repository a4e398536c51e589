/*
 * Maps stats log rows to and from entities. On write it adds the version and channel columns; on
 * read it rebuilds a StatsLogEntity that carries only those two values.
 */
package com.iflytek.statssdk.storage.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.StatsLogEntity;

/**
 * 计数日志表st，行带版本与渠道，读出为StatsLogEntity
 */
public final class StatsTable extends DbTable {

    public StatsTable(String name) {
        super(name);
    }

    @Override
    protected LogEntity newEntity(Cursor c) {
        return new StatsLogEntity(null, null, 0, c.getString(c.getColumnIndex("version")), c.getString(c.getColumnIndex("channel")));
    }

    @Override
    protected void putExtra(ContentValues values, LogEntity log) {
        // The cast needs a StatsLogEntity, so any other LogEntity throws ClassCastException.
        values.put("version", ((StatsLogEntity) log).version);
        values.put("channel", ((StatsLogEntity) log).channel);
    }
}

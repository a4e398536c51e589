package com.iflytek.statssdk.storage.core.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存服务器下发的配置，每行一条ParamConf
 */
public final class ConfigStore {

    private final String name;
    private SQLiteDatabase database;

    public ConfigStore(String name) {
        this.name = name;
    }

    public void create(SQLiteDatabase database) {
        // Kept for load, clear and save, which fail until create has been called.
        this.database = database;
        // IF NOT EXISTS makes repeated create calls harmless. name is concatenated into the SQL,
        // so it must be a plain table name.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, conf BLOB)");
    }

    public List<ActiveProtos.ParamConf> load() {
        List<ActiveProtos.ParamConf> confs = new ArrayList<ActiveProtos.ParamConf>();
        // Ordered by id, so the confs come back in insertion order.
        Cursor cursor = database.query(name, new String[]{"conf"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                confs.add(ActiveProtos.ParamConf.parseFrom(cursor.getBlob(0)));
            }
        } catch (Exception ignore) {
        } finally {
            cursor.close();
        }
        return confs;
    }

    public void clear() {
        // Deletes every row; AUTOINCREMENT keeps new ids growing after a clear.
        database.delete(name, null, null);
    }

    public void save(List<ActiveProtos.ParamConf> confs) {
        // Appends without clearing, so call clear first to replace the stored set. Rows are
        // inserted one by one with no transaction.
        for (ActiveProtos.ParamConf conf : confs) {
            ContentValues values = new ContentValues();
            values.put("conf", MessageNano.toByteArray(conf));
            database.insert(name, null, values);
        }
    }
}

package com.iflytek.pushclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Key/value store of the push client, one per process, kept in the SharedPreferences file
 * "com.iflytek.pushclient". PushService, its receivers and PushManager run in the app's own process
 * (the manifest names no other), so one file serves them all. Values written with setStringAsync
 * are also mirrored to Settings.System and the SD card, where readStringWithFallback finds them
 * when the preferences lack them.
 */
public class PushSettings {

    private static PushSettings instance;

    private final Context context;

    private final SharedPreferences prefs;

    private PushSettings(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app's uid.
        this.prefs = context.getSharedPreferences("com.iflytek.pushclient", Context.MODE_PRIVATE);
    }

    public static synchronized PushSettings getInstance(Context context) {
        if (null == instance) {
            // The application context is kept because the instance lives for the whole process.
            instance = new PushSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The instance made by getInstance(Context), or null before that.
     */
    public static PushSettings getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public String readStringWithFallback(String key) {
        String value = prefs.getString(key, null);
        // Empty counts as missing, so an empty stored value falls through to Settings.System and
        // then to the SD card.
        if (TextUtils.isEmpty(value)) {
            value = Utility.getSystemSetting(context, key);
        }
        if (TextUtils.isEmpty(value)) {
            value = Utility.getSdCardString(context, key);
        }
        // May still be null or empty when no source has the key.
        return value;
    }

    public void setString(String key, String value) {
        // commit blocks until the write reaches disk, unlike the apply used by setStringAsync.
        prefs.edit().putString(key, value).commit();
    }

    public void setStringAsync(String key, String value) {
        // apply updates memory at once and writes to disk later. The two mirrors below are written
        // on the calling thread.
        prefs.edit().putString(key, value).apply();
        Utility.putSystemSetting(context, key, value);
        Utility.putSdCardString(context, key, value);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }
}

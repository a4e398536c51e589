/*
 * Keeps the SDK's persistent counters and markers in one private SharedPreferences file through
 * static getters and putters. init must run first (LogHandler does it while handling message 1);
 * until then every accessor fails inside its try block and getters return their defaults while
 * puts are lost. Each put commits synchronously, and the synchronized methods keep their
 * read-then-write sequences from interleaving with each other.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.statssdk.util.DebugLog;

public final class SettingsStore {

	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("stats_sdk_settings", Context.MODE_PRIVATE);
	}
	
	/**
	 * Keeps a one-day window for data usage. If more than 86,400,000 ms have passed since the
	 * stored start time (or the clock moved back that far, because of Math.abs), the window
	 * restarts at now with zero usage and 0 is returned; with no stored time the start reads as 0,
	 * so the first call always restarts.
	 */
	public synchronized static long getUsedDataTraffic() {
		long currentTime = System.currentTimeMillis();
        long lastRecordTime = getLong("settings_record_data_traffic_time");
        long passedTime = Math.abs(currentTime - lastRecordTime);
        long MILLIS_ONE_DAY = 1000l * 60 * 60 * 24;
        long result = 0;
        if (passedTime > MILLIS_ONE_DAY) {
        	putLong("settings_record_data_traffic_time", System.currentTimeMillis());
        	putLong("settings_used_data_traffic", 0);
        }
        else {
        	result = getLong("settings_used_data_traffic");
        }
        return result;
    }

    /**
     * Read-then-write; synchronized with getUsedDataTraffic so two additions made through these
     * methods cannot overwrite each other.
     */
    public synchronized static void addUsedDataTraffic(long bytes) {
    	long dataTraffic = getLong("settings_used_data_traffic");
        putLong("settings_used_data_traffic", dataTraffic + bytes);
    }
    
    /**
     * The key is built per event type, so each type keeps its own last upload time.
     */
    public synchronized static void setLastUploadTime(String eventType, long time) {
    	putLong("settings_last_upload_time_" + eventType, time);
    }
    
    public synchronized static long getLastUploadTime(String eventType) {
    	return getLong("settings_last_upload_time_" + eventType);
    }
    
	public synchronized static String getLastGetConfigTime() {
		return getString("last_get_config_time", "");
	}


	public static synchronized String getActiveLogString() {
		return getString("active_log_string", null);
	}

	public static synchronized void setActiveLogString(String activeLogString) {
		putString("active_log_string", activeLogString);
	}
	
	/**
	 * commit() writes before returning; any failure, including a call before init, is only logged
	 * in debug mode.
	 */
	public static void putString(String key, String value) {
		try {
			SharedPreferences.Editor ed = prefs.edit();
        	ed.putString(key, value);
        	ed.commit();
        }
		catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug("LogSettings", "setSettings(), " + "key is " + key + ", value is " + value, e);
	        }
		}
	}
	
	public static void putBooleanTrue(String key) {
		try {
			SharedPreferences.Editor ed = prefs.edit();
        	ed.putBoolean(key, true);
        	ed.commit();
        }
		catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug("LogSettings", "setSettings(), " + "key is " + key + ", value is " + true, e);
	        }
		}
	}
	
	public static void putLong(String key, long value) {
		try {
        	SharedPreferences.Editor ed = prefs.edit();
        	ed.putLong(key, value);
        	ed.commit();
        }
		catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug("LogSettings", "setSettings(), " + "key is " + key + ", value is " + value, e);
	        }
		}
    }
	
	/**
	 * Returns false both for a missing key and for a failed read.
	 */
	public static boolean getBoolean(String key) {
		boolean value = false;
		try {
			value = prefs.getBoolean(key, false);
		}
		catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
		        DebugLog.info("LogSettings", "getBoolean()", e);
		    }
		}
		return value;
	}
    
    /**
     * Returns 0 both for a missing key and for a failed read, so callers cannot tell them apart.
     */
    public static long getLong(String key) {
    	long value = 0l;
        try {
        	value = prefs.getLong(key, 0l);
        }
        catch (Exception e) {
        	if (DebugLog.isDebugEnabled()) {
	            DebugLog.info("LogSettings", "getLongSetting()", e);
	        }
        }
        return value;
    }
    
    public static String getString(String key, String defValue) {
    	String value = defValue;
        try {
            value = prefs.getString(key, defValue);
        }
        catch (Exception e) {
        	if (DebugLog.isDebugEnabled()) {
	            DebugLog.info("LogSettings", "getString()", e);
        	}
        }
        return value;
    }
}

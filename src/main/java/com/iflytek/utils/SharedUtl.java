/*
 * Wraps the private "aiMovie" preferences file in one lazily created instance. getInstance uses
 * double-checked locking on the volatile field. Each write commits synchronously through one
 * shared Editor. removeSharedFile clears any named preferences file as a whole.
 */
package com.iflytek.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.UIAplication;

/**
 * sharedPreference工具类
 */
public class SharedUtl {

	private final static String shareName = "aiMovie";
	private static volatile SharedUtl sharedUtl;

	/**
	 * Field initializers run during construction, so UIAplication.mAppContext must already be set
	 * when getInstance is first called.
	 */
	private final SharedPreferences sp = UIAplication.mAppContext.getSharedPreferences(shareName,Context.MODE_PRIVATE);
	/**
	 * One Editor serves the instance's whole life, and every write method commits it before
	 * returning.
	 */
	private final SharedPreferences.Editor editor = sp.edit();

	public static SharedUtl getInstance() {
		if (sharedUtl == null) {
			synchronized (SharedUtl.class) {
				if (sharedUtl == null) {
					sharedUtl = new SharedUtl();
				}
			}
		}
		return sharedUtl;
	}

	/**
	 * 保存字符串
	 * 
	 * @param key
	 * @param value
	 */
	public void saveString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取字符串
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// A missing key reads as "", which getUserIsLogin and LocationInfoUtil treat as absent.
		return sp.getString(key, "");
	}

	public void saveBolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		// A missing key reads as true.
		return sp.getBoolean(key, true);
	}

	public void deleteDataByKey(String key) {
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 清空某个文件
	 * 
	 * @param fileKey
	 */
	public static void removeSharedFile(String fileKey) {
		// Clears every key in the named file, "aiMovie" included when fileKey matches; the
		// instance's shared editor is not used.
		SharedPreferences s = UIAplication.mAppContext.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		if (s != null) {
			SharedPreferences.Editor editor = s.edit();
			editor.clear();
			editor.commit();
		}
	}
}

/*
 * One shared instance writes info-level messages under a single fixed tag.
 */
package com.iflytek.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	private static final String TAG = "aiMovie";
	private static final LogUtil logUtil = new LogUtil();

	public static LogUtil getInstance() {
		return logUtil;
	}

	public void i(String msg) {
		Log.i(TAG, msg);
	}
}

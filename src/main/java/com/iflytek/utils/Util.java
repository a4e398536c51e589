/*
 * Debounces taps app-wide. The timestamp moves only on accepted taps, so taps at 0, 300 and 600 ms
 * give false, true, false.
 */
package com.iflytek.utils;

public class Util {

	private static long lastClickTime;

	/**
	 * 是否在500毫秒内重复点击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}

/*
 * Tracks in one static flag whether Wi-Fi or mobile data is connected, and the flag is shared by
 * the whole process. Broadcasts through onReceive and direct callers such as
 * SystemUtils.getIsNetwork both run checkNetState. It checks Wi-Fi first and asks about mobile
 * only when Wi-Fi is not connected. getIsNeting returns the result of the last check.
 */
package com.iflytek.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络访问状态
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Written only by checkNetState, and false until the first check runs.
	 */
	private static boolean isNeting = false;

	public static boolean getIsNeting() {
		return isNeting;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		checkNetState(context);
	}

	/**
	 * 检查WiFi或移动网络是否已连接
	 * @param context
	 */
	public static void checkNetState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on a device without the network type, which counts as not
		// connected.
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (NetworkInfo.State.CONNECTED == wifi) {
			isNeting = true;
		}else{
			isNeting = false;
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			if (NetworkInfo.State.CONNECTED == mobile) {
				isNeting = true;
			}else{
				isNeting = false;
			}
		}
	}

}

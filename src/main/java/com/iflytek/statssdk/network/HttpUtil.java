package com.iflytek.statssdk.network;

import com.iflytek.statssdk.util.DebugLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Http工具类
 * <p>
 */
public final class HttpUtil {

	/**
	 * 获取url的服务器ip
	 * 
	 * @param url 被请求url
	 * @return 服务器ip
	 */
	public static String resolveServerIp(String url) {
		InetAddress serverIpAddress = null;
		String serverIp = null;

		// Start time used only for the debug cost log.
		long t = System.currentTimeMillis();
		if (url != null) {
			// Strips the scheme by plain text replace; a port after the host is cut off before the lookup.
			String host = url.contains("http://") ? url.replaceAll("http://", "") : url;
			host = host != null && host.contains("https://") ? host.replaceAll("https://", "") : host;

			String[] arrays = host != null ? host.split("/") : null;
			if (arrays != null) {
				try {
					// Blocking DNS lookup; an unknown host yields a null ip rather than an error.
					serverIpAddress = InetAddress.getByName(arrays[0].replaceAll(":\\d+$", ""));
				} catch (UnknownHostException e) {
					serverIpAddress = null;
				}
			}

			if (null != serverIpAddress) {
				serverIp = serverIpAddress.getHostAddress();
			}

			if (DebugLog.isDebugEnabled()) 
				DebugLog.debug("HttpUtil", "url:" + url + ", server ip:" + serverIp + ", get server ip cost:" + (System.currentTimeMillis() - t));
		}
		return serverIp;
	}
}

/*
 * Keeps the push server's IP and port, loading the last saved values from PushSettings at
 * construction. Both fetch methods request the same url twice: once through HttpUtil.resolveHost,
 * whose JSON lists candidate IPs under dns[0].sip[0].ips, and once by plain GET, whose JSON gives
 * an "addr" of the form host:port from which only the port is taken. fetchAddress takes the first
 * listed IP, while fetchNextAddress moves to the entry after the current IP. Changed values are
 * written back to PushSettings, and results are 0 on success and negative codes otherwise.
 */
package com.iflytek.pushclient.connection;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.pushclient.http.HttpUtil;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerAddressResolver {
	private final String tag = "PayloadManager";
	/**
	 * Field in the GET response holding host:port; only the port part is used.
	 */
	private final String addrKey = "addr"; // 服务器主备地址key
	private PushSettings prefs;
	private long lastUpdateTime;// 上次更新地址的时间
	private String ip;
	private int port;
	private String url;

	public ServerAddressResolver(String url) {
		super();
		this.url = url;
		PushLog.logWarn(tag, "PayloadManager | url = " + url);
		prefs = PushSettings.getInstance();
		loadSavedAddress();
	}

	/**
	 * 获取server地址，若获得则保存，若没有获得，就使用上次保存的地址
	 * 
	 * @param context
	 * 
	 * @return 结果码，0 表示成功
	 */
	public int fetchAddress(Context context) {
		// Stays -1 if either request throws; otherwise it is the lower of the two parse codes.
		int result = -1;
		try {
			PushLog.logError(tag, url);

			String dnsResult = HttpUtil.resolveHost(url, context);

			result = parseDnsAddress(dnsResult);

			String optimizerResult = HttpUtil.httpGet(url, null);

			// Result codes are 0 or negative, so the smaller one reports a failure of either step.
			result = Math.min(result, parsePortAddress(optimizerResult));
		} catch (Exception e) {
			PushLog.logErrorThrowable(tag, "", e);
			result = -1;
		}

		return result;
	}

	/**
	 * 换ip
	 * 
	 * @param context
	 * @return 结果码，0 表示成功
	 */
	public int fetchNextAddress(Context context) {
		int result = -1;
		try {
			String dnsResult = HttpUtil.resolveHost(url, context);
			int switchResult = parseAndSwitchIp(dnsResult);
			String optimizerResult = HttpUtil.httpGet(url, null);
			result = parsePortAddress(optimizerResult);
			// Keeps the more negative of the two codes, so an IP switch failure is reported even
			// when the port parse succeeded.
			if (switchResult <= result)
				result = switchResult;
		} catch (Exception e) {
			PushLog.logErrorThrowable(tag, "", e);
		}

		return result;
	}

	/**
	 * 读取上次保存的server地址
	 */
	private void loadSavedAddress() {
		// Defaults of "" and -1 stand for no address saved yet.
		ip = prefs.getString("com.iflytek.pushclient.ip", "");
		
		port = prefs.getInt("com.iflytek.pushclient.port", -1);
	}

	private int parseDnsAddress(final String response) {
		int result = -1; // 返回数据为空
		if (TextUtils.isEmpty(response)) {
			return result;
		}
		result = -2; // 数据格式不正确

		String currentIp = ip;
		try {
			JSONObject dns = new JSONObject(response);
			PushLog.logError(tag, dns.toString());
			JSONArray dnsArray = dns.getJSONArray("dns");
			if (dnsArray != null) {
				JSONArray sipArray = dnsArray.getJSONObject(0).getJSONArray("sip");
				if (sipArray != null) {
					JSONArray ipsArray = sipArray.getJSONObject(0).getJSONArray("ips");
					String newIp = null;
					if (sipArray != null) {
						newIp = ipsArray.getJSONObject(0).optString("ip");
						// The new IP is saved only when it differs from the current one; the
						// update time is set on every successful parse.
						if (currentIp != null && newIp != null && !currentIp.equals(newIp)) {
							PushSettings.getInstance().setString("com.iflytek.pushclient.ip", newIp);
							ip = newIp;
						}
						lastUpdateTime = System.currentTimeMillis();
						result = 0;
					}
				}
			}
		} catch (Exception ex) {
			PushLog.logErrorThrowable(tag, "", ex);
			return -4;
		}
		return result;
	}

	private int parsePortAddress(final String response) {
		int result = -3;
		if (TextUtils.isEmpty(response)) {
			result = -1; // 返回数据为空
			return result;
		}
		try {
			JSONObject answer = new JSONObject(response);
			String strAddr = answer.optString(addrKey);

			if (TextUtils.isEmpty(strAddr)) {
				result = -2; // 服务器地址不存在
				return result;
			}
			// Example: "x:5222" splits into two parts and sets port 5222; three parts return -3,
			// and a non-numeric port throws inside Integer.valueOf and returns -4.
			String[] splitAddr = strAddr.split(":");
			if (splitAddr == null || splitAddr.length != 2) {
				result = -3; // 服务器地址Addr对应格式不正确
				return result;
			}

			port = Integer.valueOf(splitAddr[1]);

			PushLog.logError(tag, "ip=" + ip + ";  port=" + port);
			PushSettings.getInstance().setInt("com.iflytek.pushclient.port", port);
			lastUpdateTime = System.currentTimeMillis();
			result = 0;
		} catch (Exception e) {
			PushLog.logErrorThrowable(tag, "", e);
			return -4;
		}
		return result;
	}

	private int parseAndSwitchIp(final String response) {

		int result = -1; // 返回数据为空
		if (TextUtils.isEmpty(response)) {
			return result;
		}
		result = -2; // 数据格式不正确
		String currentIp = ip;

		try {
			JSONObject dns = new JSONObject(response);
			JSONArray dnsArray = dns.getJSONArray("dns");
			if (dnsArray != null) {
				JSONArray sipArray = dnsArray.getJSONObject(0).getJSONArray("sip");
				if (sipArray != null) {
					JSONArray ipsArray = sipArray.getJSONObject(0).getJSONArray("ips");
					String newIp = null;
					if (sipArray != null) {
						// Example with ips [A, B, C]: current B switches to C, and current C
						// returns -5; a current IP not in the list leaves ip unchanged and still
						// returns 0.
						for (int i = 0; i < ipsArray.length(); i++) {
							if (ipsArray.getJSONObject(i).optString("ip").equals(currentIp)) {
								if (i + 1 < ipsArray.length()) {
									newIp = ipsArray.getJSONObject(i + 1).optString("ip");
								} else {
									return -5;// 没有新的ip实质上的失败了
								}
							} else {
								continue;
							}
							if (newIp != null) {
								PushSettings.getInstance().setString("com.iflytek.pushclient.ip", newIp);
								ip = newIp;
							} else {
								return -5; // 没有新的ip实质上的失败了
							}
							break;
						}
						// Set even when no switch happened because the current IP was not listed.
						lastUpdateTime = System.currentTimeMillis();
						result = 0;
					}
				}
			}
		} catch (Exception ex) {
			PushLog.logErrorThrowable(tag, "", ex);
			return -4;
		}
		return result;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

}

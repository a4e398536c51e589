/*
 * Runs one HttpRequest synchronously as a binary POST and returns the whole response body, or
 * throws RequestException. Each hop opens a new HttpURLConnection, either directly or through the
 * shared proxy, writes the body, keeps the first value of each named header and branches on the
 * status, following 301/302. The request object carries state across hops: its redirect url picks
 * the next target, and its server ips are resolved once. Listener callbacks fire in the order
 * onStart, onContentType, onFirstData.
 */
package com.iflytek.statssdk.network;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.fileio.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求
 */
public final class BasicNetwork {
	
	/**
	 * Static and shared by every request; a change applies to connections opened afterwards, and
	 * null means a direct connection.
	 */
	private static ProxyConfig proxy;

	/**
	 * 设置代理服务器
	 * @param conf 代理配置
	 */
	public static void setProxy(ProxyConfig conf){
		proxy = conf;
	}
	
	/**
	 * 处理请求
	 * @param owner 需要处理的请求
	 * @return 返回请求结果
	 * @throws RequestException 请求失败
	 */
	public static byte[] execute(HttpRequest owner) throws RequestException {
		// The outer catch rethrows unchanged anything that escapes, such as an exception from
		// onStart, which runs outside the inner try.
		try{
			RequestListener listener = owner.getListener();
			if (listener != null) {
				listener.onStart(owner);
			}

			// Loops only on 301/302; every other status returns or throws, and a redirect past the
			// fifth hop throws as a failed status.
			int redirects = 0;
			while(true) 
			try {
				// getCurrentUrl returns the redirect target once one is set, else the posted url;
				// a redirect without a Location header sets it back to null, so the original url
				// is requested again.
				URL url = new URL(owner.getCurrentUrl());
				if (owner.getServerIp() == null) {
					owner.setServerIp(HttpUtil.resolveServerIp(owner.getUrl()));
				}

				if (owner.getRedirectUrl() != null && owner.getRedirectServerIp() == null) {
					owner.setRedirectServerIp(HttpUtil.resolveServerIp(owner.getRedirectUrl()));
				}
				
				HttpURLConnection conn;
				if (proxy == null) {
					conn = (HttpURLConnection) url.openConnection();
				} else {
					InetSocketAddress addr = new InetSocketAddress(proxy.host, proxy.port);
				    Proxy p = new Proxy(Proxy.Type.HTTP, addr);
					conn = (HttpURLConnection) url.openConnection(p);
					if (proxy.authorization != null) {
						conn.setRequestProperty("Proxy-Authorization", proxy.authorization);
					}
				}
				
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.addRequestProperty("Content-Type", "binary/octet-stream");
				conn.setConnectTimeout(30000); // 30 seconds
				conn.setReadTimeout(60000); // 1 minute
				
				byte[] postBody = owner.getBody();
				if (null != postBody) {
					DebugLog.debug("BasicNetwork", "post | postBody.length = " + postBody.length);
					DataOutputStream output = new DataOutputStream(conn.getOutputStream());
					output.write(postBody);
					output.close();
				}
				
				int code = conn.getResponseCode();
				HashMap<String, String> responseHeaders = new HashMap<String, String>();

				// HttpURLConnection reports the status line under a null key, so that entry is
				// dropped along with empty value lists; a repeated header keeps only its first
				// value.
				for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
					if (entry.getKey() != null && !entry.getValue().isEmpty()) {
						responseHeaders.put(entry.getKey(), entry.getValue().get(0));
					}
				}
				
				if (HttpURLConnection.HTTP_OK == code) {
					if (listener != null) {
						listener.onContentType(owner, responseHeaders.get("Content-Type"));
					}

					byte[] resps = readResponse(owner, conn.getInputStream());
					// A 200 with no body counts as a failure with its own code, separate from
					// 801702 for bad statuses.
					if (resps == null || resps.length <= 0) {
						throw new RequestException(801703, "get bytes from response is empty");
					}

					return resps;
				} else if ((HttpURLConnection.HTTP_MOVED_PERM == code || HttpURLConnection.HTTP_MOVED_TEMP == code) && ++redirects <= 5) {
					String location = responseHeaders.get("Location");
					if (DebugLog.isDebugEnabled()) DebugLog.warn("BasicNetwork", owner.getUrl() + " redirect to " + location);
					owner.setRedirectUrl(location);
					continue;
				} else {
					throw new RequestException(801702, "http status code:" + code);
				}
			}catch(RequestException e) {
				throw e;
			}catch(Throwable t) {
				if (DebugLog.isDebugEnabled()) DebugLog.warn("BasicNetwork", "post error", t);
				// Any other failure, such as a timeout or IO error, is wrapped with code 801702.
				throw new RequestException(t);
			}
		}catch(Throwable t) {
			throw sneakyThrow(t);
		}
    }
	
	private static byte[] readResponse(HttpRequest owner, InputStream in) throws IOException {
		RequestListener listener;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();		
		byte[] buffer = new byte[1024];
		int bytesRead;

		while ((bytesRead = in.read(buffer)) != -1) {
			// The started flag lives on the request, so onFirstData fires only once, on the first
			// chunk read.
			if (!owner.isResponseStarted()) {
				owner.markResponseStarted();
				listener = owner.getListener();
				if (listener != null) {
					listener.onFirstData(owner);
				}
			}
			bos.write(buffer, 0, bytesRead);
		}
		
		IoUtils.closeQuietly(bos);
		IoUtils.closeQuietly(in);

		return bos.toByteArray();
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}

package com.iflytek.statssdk.network;

/**
 * 请求监听器
 *
 */
public interface RequestListener {
	
	/**
	 * Called on the pool thread before the first connection, once per request.
	 */
	public void onStart(HttpRequest2 owner);
	public void onError(HttpRequest2 owner, int code, String errorMsg);
	public void onContentType(HttpRequest2 owner, String contentType);
	public void onResponse2(HttpRequest2 owner, byte[] bytes);
	/**
	 * Fires on the first chunk read from a 200 body, before the full body is available.
	 */
	public void onFirstData(HttpRequest2 owner);
}

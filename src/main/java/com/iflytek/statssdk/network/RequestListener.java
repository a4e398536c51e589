/*
 * Callbacks for one HttpRequest: onStart, then onContentType and onFirstData on a 200; results
 * arrive through onResponse or onError.
 */
package com.iflytek.statssdk.network;

/**
 * 请求监听器
 *
 */
public interface RequestListener {
	
	public void onStart(HttpRequest owner);
	public void onError(HttpRequest owner, int code, String errorMsg);
	public void onContentType(HttpRequest owner, String contentType);
	public void onResponse(HttpRequest owner, byte[] bytes);
	public void onFirstData(HttpRequest owner);
}

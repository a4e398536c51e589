/*
 * Holds one POST's target, body, listener and per-run state, and starts it on the shared thread
 * pool. post records the url and body, then submits a RequestRunnable that drives
 * BasicNetwork.execute, which reads and updates the redirect url, server ips and response-started
 * flag. Results return through deliverResponse and deliverError, which forward to the listener if
 * one is set.
 */
package com.iflytek.statssdk.network;

import com.iflytek.statssdk.traffic.TrafficListener;
import com.iflytek.statssdk.traffic.TrafficMonitor;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.executor.ThreadPools;

/**
 * http请求<br>
 *
 */
public final class HttpRequest extends BaseRequest{

	/** 原始url */
	private String originalUrl;
	
	/** 请求url */
	private String url;
	/** 发送的数据 */
	private byte[] body;
	
	/** 请求监听器 */
	private RequestListener listener;
	/**
	 * Set by BasicNetwork on each 301/302; while non-null it replaces url as the target of the
	 * next hop.
	 */
	private String redirectUrl;
	/** 服务器ip */
	private String serverIp;
	/** 重定向后服务器ip */
	private String redirectServerIp;
	/** 扩展数据 */
	private String extraInfo;
	/**
	 * Guards onFirstData so it fires once per request.
	 */
	private boolean responseStarted;
	private InterfaceMonitorLog monitorLog;
	
	private String tag;
	
	/**
	 * Package-visible so RequestRunnable can report request and response byte counts; set to the
	 * TrafficMonitor singleton.
	 */
	TrafficListener trafficListener;
	
	public HttpRequest(String url, String tag, RequestListener listener){
		// The constructor url is kept only as originalUrl; the url actually requested is the one
		// passed to post.
		this.originalUrl = url;
		this.tag = tag;
		this.listener = listener;
		this.extraInfo = "";
		this.trafficListener = TrafficMonitor.getInstance();
	}
	
	public final void post(String url, byte[] data){
		this.url = url;
		this.body = data;
		
		// Fields are assigned before submit, so the worker, which reads them through this object,
		// sees the new values.
		ThreadPools.executor.submit(new RequestRunnable(this, url, data));
	}
	
	@Override
	protected final void deliverResponse(byte[] bytes){
		if(listener != null)
			listener.onResponse(this, bytes);
    }
	
	@Override
	protected final void deliverError(int code, String message) {
		if(listener != null)
			listener.onError(this, code, message);
	}
	
	public final String getOriginalUrl() {
		return originalUrl;
	}

	public final byte[] getBody() {
		return body;
	}

	public final int getBodyLength() {
		return body == null ? 0 : body.length;
	}

	public final String getCurrentUrl(){
		return redirectUrl == null ? url : redirectUrl;
	}

	public final String getUrl() {
		return url;
	}

	public final String getRedirectUrl() {
		return redirectUrl;
	}
	
	public final void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public final String getServerIp() {
		return serverIp;
	}

	public final void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public final String getRedirectServerIp() {
		return redirectServerIp;
	}

	public final void setRedirectServerIp(String redirectServerIp) {
		this.redirectServerIp = redirectServerIp;
	}

	public final RequestListener getListener() {
		return listener;
	}

	public final boolean isResponseStarted() {
		return responseStarted;
	}

	public final void markResponseStarted() {
		this.responseStarted = true;
	}

	public final String getTag() {
		return tag;
	}

	public final String getExtraInfo() {
		return extraInfo;
	}

	public final void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public final InterfaceMonitorLog getMonitorLog() {
		return monitorLog;
	}

	public final void setMonitorLog(InterfaceMonitorLog monitorLog) {
		this.monitorLog = monitorLog;
	}
}

/*
 * Holds one response read by HttpResponseParser: status line, headers and body, or only the
 * simple-packet flag for a one-byte packet.
 */
package com.iflytek.pushclient.http;

import java.util.Map;

/**
 *<br>描述：将TCP层的socket的输入流，读出的数据封装，添加一些判断信息<br>
 */
public class RawHttpResponse {
	private final String tag = "HttpResponse";
	private String statusLine;
	private Map<String, String> headers;
	private byte[] body;
	/** 简化包标识 */
	private boolean simplePacket;

	/**
	 * Used for simple packets, so statusLine, headers and body stay null.
	 */
	public RawHttpResponse() {
	} 

	public RawHttpResponse(String statusLine, Map<String, String> headers,
			byte[] body) {
		this.statusLine = statusLine;
		this.headers = headers;
		this.body = body;
	}

	public byte[] getBody() {
		return body;
	}

	/** 简化包标识 */
	public boolean isSimplePacket() {
		return simplePacket;
	}

	public void setSimplePacket(boolean simplePacket) {
		this.simplePacket = simplePacket;
	}
}

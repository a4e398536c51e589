/*
 * Carries either a success body with code 0 or an error code and message to ExecutorDelivery,
 * which treats code 0 as success.
 */
package com.iflytek.statssdk.network;

final class NetworkResponse {

	public byte[] data;
	public int code;
	public String message;
	
	public static NetworkResponse success(byte[] bytes) {
		return new NetworkResponse(bytes);
	}
	
	public static NetworkResponse error(int code, String message) {
		return new NetworkResponse(code, message);
	}
	
	private NetworkResponse(byte[] data) {
		this.data = data;
		this.code = 0;
	}
	
	private NetworkResponse(int code, String message) {
        this.data = null;
        this.code = code;
        this.message = message;
    }
}

/*
 * Failure of a request with a numeric code; wrapped throwables get 801702, the code also used for
 * bad HTTP statuses.
 */
package com.iflytek.statssdk.network;

import android.util.Log;

/**
 * 请求异常
 */
@SuppressWarnings("serial")
public final class RequestException extends Exception {

	private int errorCode;

	public RequestException(int code, String message) {
		super(message);
		this.errorCode = code;
	}

	public RequestException(Throwable t) {
		super(t);
		errorCode = 801702;
	}

	public final int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Falls back to the stack trace, cut to 500 characters, only when the message is null.
	 */
	public final String getErrorMessage(){
		String message = getMessage();
		if (null == message) {
			try {
				message = Log.getStackTraceString(this);
			} catch (Throwable t) {}
			if (null != message && message.length() > 500) {
				message = message.substring(0, 500);
			}
		}
		return message;
	}
}

/*
 * Base for requests whose outcome comes back through deliverResponse or deliverError; delivery
 * skips canceled ones.
 */
package com.iflytek.statssdk.network;

public abstract class BaseRequest{
	
	private boolean canceled = false;
	
	protected abstract void deliverResponse(byte[] bytes);
	protected abstract void deliverError(int code, String message);
	
	public final boolean isCanceled() {
        return canceled;
    }
}

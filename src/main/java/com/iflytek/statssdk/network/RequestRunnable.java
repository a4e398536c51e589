/*
 * Worker task that counts request bytes, runs BasicNetwork.execute, counts response bytes on
 * success, and hands a success or error NetworkResponse to ExecutorDelivery.
 */
package com.iflytek.statssdk.network;

import com.iflytek.statssdk.util.DebugLog;

final class RequestRunnable implements Runnable{
	
	private final String url;
	private final byte[] body;
	private final HttpRequest owner;
	
	RequestRunnable(HttpRequest request, String url, byte[] body){
		this.owner = request;
		this.url = url;
		this.body = body;
	}
	
	@Override
	public final void run(){
		DebugLog.debug("BaseRequest", "post | url = " + url);				
		
		owner.trafficListener.onStartRequest(body.length);
		
		try {
			byte[] response = BasicNetwork.execute(owner);
			owner.trafficListener.onStartResponse(response.length);
			
			NetworkResponse netResponse = NetworkResponse.success(response);
			ExecutorDelivery.getExistingInstance().deliver(owner, netResponse);
		} catch (RequestException e) {
			NetworkResponse netResponse = NetworkResponse.error(e.getErrorCode(), e.getErrorMessage());
			ExecutorDelivery.getExistingInstance().deliver(owner, netResponse);
		}
	}
}

/*
 * Receives the byte counts of each request body and response body.
 */
package com.iflytek.statssdk.traffic;

public interface TrafficListener{
	void onStartRequest(long bytes);
	void onStartResponse(long bytes);
}

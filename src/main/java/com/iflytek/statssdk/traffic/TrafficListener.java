package com.iflytek.statssdk.traffic;

public interface TrafficListener{
	/**
	 * Byte counts are payload lengths only, without headers.
	 */
	void onStartRequest2(long bytes);
	void onStartResponse2(long bytes);
}

/*
 * Adds request and response byte counts to the used data traffic kept by SettingsStore, but only
 * while NetworkUtils reports a data network. A single lazily created instance serves every
 * HttpRequest.
 */
package com.iflytek.statssdk.traffic;

import com.iflytek.statssdk.control.SettingsStore;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.device.NetworkUtils;

/**
 * 流量监控
 <p>
 */
public final class TrafficMonitor implements TrafficListener{

	private TrafficMonitor(){}
	
	private static TrafficMonitor instance;
	
	public static synchronized TrafficMonitor getInstance(){
        if (instance == null) {
        	instance = new TrafficMonitor();
        }
    
        return instance;
	}

	@Override
	public final void onStartRequest(long bytes) {
		if(DebugLog.isDebugEnabled()) DebugLog.debug("TrafficMonitor", "onStartRequest()");
		
		// Checked on each call, so bytes sent on other networks are not counted; callers pass only
		// body lengths, so headers are not included.
		if(NetworkUtils.isDataNetwork(AppEnvironment.getInstance().getContext())){
			if(DebugLog.isDebugEnabled()) DebugLog.debug("TrafficMonitor", "onStartRequest(), network is data network!");
			SettingsStore.addUsedDataTraffic(bytes);
		}
	}
	
	@Override
	public final void onStartResponse(long bytes) {
		if(DebugLog.isDebugEnabled()) DebugLog.debug("TrafficMonitor", "onStartResponse()");
		
		if(NetworkUtils.isDataNetwork(AppEnvironment.getInstance().getContext())){
			if(DebugLog.isDebugEnabled()) DebugLog.debug("TrafficMonitor", "onStartResponse(), network is data network!");
			SettingsStore.addUsedDataTraffic(bytes);
		}
	}
}

package com.iflytek.statssdk.upload;

import com.iflytek.statssdk.entity.InterfaceMonitorLog;

/**
 * Listener on HTTP(S) request end.
 */
public interface OnRequestEndListener
{
    /**
     * Callback when receive response.
     * @param uploadResult the result of HTTP request.
     * @param interfaceLog the interface log item of HTTP request.
     */
    void onResponse(UploadResult uploadResult, InterfaceMonitorLog interfaceLog);
}

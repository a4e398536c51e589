package com.iflytek.statssdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次接口请求的监控记录
 */
public final class InterfaceMonitorLog {

    /**
     * Sizes, counts and codes are strings and go out as JSON strings; the four times go out as
     * numbers.
     */
    public String mCmd;
    public String mTraceId;
    public String mTrigger;
    public String mLogCnt;
    public String mRequestSize;
    public String mApn;
    public String mNetStrength;
    public long mStartRequest;
    public long mEndRequest;
    public String mContentType;
    public String mOriginalUrl;
    public String mOriginalIp;
    public String mRedirectUrl;
    public String mRedirectIp;
    public String mErrorCode;
    public String mErrorDetails;
    public long mStartResponse;
    public long mEndResponse;
    public String mState;
    public String mResponseSize;
    public String mResponseData;

    public String toJson() {
        JSONObject json = new JSONObject();
        // org.json removes a key when it is put with null, so unset string fields are simply
        // absent from the output.
        try {
            json.put(MonitorLogConstants.cmd, mCmd);
            json.put(MonitorLogConstants.traceId, mTraceId);
            json.put(MonitorLogConstants.trigger, mTrigger);
            json.put(MonitorLogConstants.logCnt, mLogCnt);
            json.put(MonitorLogConstants.requestSize, mRequestSize);
            json.put(MonitorLogConstants.apn, mApn);
            json.put(MonitorLogConstants.netStrength, mNetStrength);
            json.put(MonitorLogConstants.startRequest, mStartRequest);
            json.put(MonitorLogConstants.endRequest, mEndRequest);
            json.put(MonitorLogConstants.contentType, mContentType);
            json.put(MonitorLogConstants.originalUrl, mOriginalUrl);
            json.put(MonitorLogConstants.originalIp, mOriginalIp);
            json.put(MonitorLogConstants.redirectUrl, mRedirectUrl);
            json.put(MonitorLogConstants.redirectIp, mRedirectIp);
            json.put(MonitorLogConstants.errorCode, mErrorCode);
            // The field mErrorDetails goes under the errorDetail key, not errorDetails.
            json.put(MonitorLogConstants.errorDetail, mErrorDetails);
            json.put(MonitorLogConstants.startResponse, mStartResponse);
            json.put(MonitorLogConstants.endResponse, mEndResponse);
            json.put(MonitorLogConstants.state, mState);
            json.put(MonitorLogConstants.responseSize, mResponseSize);
            json.put(MonitorLogConstants.responseData, mResponseData);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Logging the object prints the same JSON that toJson gives.
        return toJson();
    }
}

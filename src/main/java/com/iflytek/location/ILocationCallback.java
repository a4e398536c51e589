/*
 * Reports a MyLocation fix: the location on success, else its error code.
 */
package com.iflytek.location;

import com.amap.api.location.AMapLocation;

/**
 * 定位回调接口
 */
public interface ILocationCallback {
    public void isLocationComplete(AMapLocation aMapLocation);
    public void isLocationFailed(int errorCode);
}

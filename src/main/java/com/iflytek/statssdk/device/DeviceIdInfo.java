package com.iflytek.statssdk.device;

/**
 * 设备标识：deviceId为默认标识，imei1/imei2为双卡槽的标识，imei为上报用的标识
 */
public final class DeviceIdInfo {
    /**
     * Any field may be null; the readers fill in only what the platform returns.
     */
    public String deviceId;
    public String imei;
    public String imei1;
    public String imei2;
}

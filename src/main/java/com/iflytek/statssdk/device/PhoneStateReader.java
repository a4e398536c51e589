package com.iflytek.statssdk.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Android 5.0起按卡槽读取设备标识；系统不允许读取时返回null
 */
public final class PhoneStateReader {

    public static DeviceIdInfo readDeviceIds(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceIdInfo info = new DeviceIdInfo();
            // API 26+ reads getImei per slot and API 23 to 25 reads getDeviceId per slot. Below 23
            // both slots stay null.
            if (Build.VERSION.SDK_INT >= 26) {
                info.imei1 = tm.getImei(0);
                info.imei2 = tm.getImei(1);
            } else if (Build.VERSION.SDK_INT >= 23) {
                info.imei1 = tm.getDeviceId(0);
                info.imei2 = tm.getDeviceId(1);
            }
            info.deviceId = tm.getDeviceId();
            // The reported imei prefers slot 0 and falls back to the default deviceId.
            info.imei = info.imei1 != null ? info.imei1 : info.deviceId;
            return info;
        } catch (Throwable t) {
            return null;
        }
    }
}

package com.iflytek.statssdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Android 5.0以前读取设备标识
 */
public final class LegacyImeiReader {

    public static DeviceIdInfo readDeviceIds(Context context) {
        // Any throw, such as a SecurityException without phone-state access, gives null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceIdInfo info = new DeviceIdInfo();
            info.deviceId = tm.getDeviceId();
            // A single identifier only; imei1 and imei2 stay null.
            info.imei = info.deviceId;
            return info;
        } catch (Throwable t) {
            return null;
        }
    }
}

/*
 * Collects device identity for the push client. A pipe-separated description is built once when
 * the single instance is created. Screen size, subscriber and device IDs, MAC address and build
 * fields are looked up on demand. buildInfo joins Build fields read by reflection with the release
 * version and screen size, then caches the TelephonyManager that the ID getters use. Lookup
 * failures are caught and become empty strings or logged warnings instead of exceptions.
 */
package com.iflytek.pushclient.internal.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.pushclient.util.PushLog;

import java.lang.reflect.Field;

/**
 * 负责生成deviceinfo字段的信息
 */
public class DeviceInfo {
    private final String tag = "Environment";

    /**
     * Built once in the constructor, so later screen rotation is not reflected here.
     */
    private String info;

    //单例
    private static volatile DeviceInfo instance;

    /**
     * Double-checked locking on a volatile field; the first caller's Context is kept for the life of
     * the process.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    private Context context;
    /**
     * Assigned at the end of buildInfo. If it is null, the ID getters catch the resulting
     * exception, log it and return an empty string.
     */
    private TelephonyManager telephonyManager;


    private DeviceInfo(Context context) {
        this.context = context;
        buildInfo();
    }

    private void buildInfo() {
        String version = android.os.Build.VERSION.RELEASE;
        StringBuffer stringBuffer = new StringBuffer();
        // 格式："MANUFACTURER|MODEL|PRODUCT|ANDROID版本|分辨率|硬件名"
        //MANUFACTURER|
        stringBuffer.append(getBuildField("MANUFACTURER"));
        stringBuffer.append('|');
        //MODEL|
        stringBuffer.append(getBuildField("MODEL"));
        stringBuffer.append('|');
        //PRODUCT|
        stringBuffer.append(getBuildField("PRODUCT"));
        stringBuffer.append('|');
        //PRODUCT_VERSION|
        stringBuffer.append("ANDROID" + version);
        stringBuffer.append('|');
        //screen
        stringBuffer.append(getScreenSize());
        //HARDWARE
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            stringBuffer.append("|" + getBuildField("HARDWARE"));
        }
        this.info = stringBuffer.toString();

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }


    /**
     * 使用反射获取各种android.os.Build 成员
     *
     * @param fieldName
     * @return
     */
    private String getBuildField(String fieldName) {
        try {
            // getField finds public static fields, and get ignores the Build instance for them. A
            // missing field throws, and a null value makes toString throw; both are caught and
            // give an empty string.
            Field field = android.os.Build.class.getField(fieldName);
            Build build = new Build();
            if (field != null)
                return field.get(build).toString();
            else
                return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取当前Android设备分辨率，格式是：宽*高
     */
    public String getScreenSize() {
        int width = 0;
        int height = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // 非默认方向时宽高互换
        if (display.getOrientation() == 0) {
            width = display.getWidth();
            height = display.getHeight();
        } else {
            // For example, a display reporting width 1080 and height 1920 with orientation 1
            // yields "1920*1080".
            width = display.getHeight();
            height = display.getWidth();
        }

        return "" + width + "*" + height;
    }

    public String getSubscriberId() {
        String subscriberId = "";
        try {
            // Only an exception, such as a SecurityException without phone-state permission, gives
            // the empty string; a null returned by the call is passed through unchanged.
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            PushLog.logWarnThrowable(tag, "", e);
        }
        return subscriberId;
    }


    /**
     * 取得设备号，即IMEI号
     *
     * @return IMEI号
     */
    public String getDeviceId() {
        String deviceId = "";
        try {
            // Same handling as getSubscriberId.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            PushLog.logWarnThrowable(tag, "", e);
        }
        return deviceId;
    }

    /**
     * 取得单板
     *
     * @return 单板产品号
     */
    public String getModel() {
        return getBuildField("MODEL");
    }

    /**
     * 取得OS版本
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 取得手机生产厂商
     *
     * @return 厂商id
     */
    public String getManufacturer() {
        return getBuildField("MANUFACTURER");
    }

    /**
     * 返回网络类型
     */
    public String getNetworkType() {
        // Always the constant "wifi"; no connectivity state is read.
        return "wifi";
    }

    /**
     * The "deviceinfo" field: MANUFACTURER|MODEL|PRODUCT|ANDROIDx|WxH|HARDWARE.
     */
    public String getInfo() {
        return info;
    }

    public String getMacAddress() {
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            // Any failure, including a null WifiManager or connection info, is logged without the
            // exception and returns the empty string.
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            PushLog.logError(tag, "getMacAddress error");
        }
        return macAddress;
    }
}

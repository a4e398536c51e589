package com.iflytek.statssdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public final class NetworkUtils {

    /**
     * Null when the service is missing, there is no active network, or the call throws.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only TYPE_WIFI counts; ethernet and other types are neither wifi nor mobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前是否移动数据网络（计流量）
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only TYPE_MOBILE counts, so isDataNetwork is false on wifi even when it is metered.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isDataNetwork(Context context) {
        return isMobileNetwork(context);
    }

    /**
     * 当前网络是否按流量计费；计费网络上非实时日志（时效3）留待不计费的网络上传
     */
    public static boolean isMeteredNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.isActiveNetworkMetered();
        } catch (Throwable t) {
            // When the check fails, the network is treated as metered, so timely-3 logs wait
            // rather than upload.
            return true;
        }
    }

    /**
     * 网络类型：2g、3g、4g、5g，其他移动网络为其类型名，无网络为none
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // The subtype is the mobile radio type. On wifi it matches none of these cases, so the
        // default branch returns "wifi".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // The constant is inlined at compile time, so older devices can run this switch; they
            // simply never report NR.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                // The lower-cased type name, e.g. "wifi" or "mobile" for an unlisted radio.
                return info.getTypeName().toLowerCase();
        }
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Null only when the lookup throws.
            return tm.getNetworkOperatorName();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}

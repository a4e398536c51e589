/*
 * Holds process-wide app and device details in a lazily created singleton that init fills from
 * manifest meta-data, local storage and device APIs. init reads appId, channel and an optional
 * ILogConfig class name from meta-data, settles the install-time channel, then calls each getter
 * once so its cached field is filled. Later getter calls return the cached value, and most retry
 * only while it is still empty. Several steps register identifiers in UrlConfig's shared extra
 * parameters, so init must run before those parameters are read. The phone number is stored in
 * SettingsStore XOR-ed with a fixed key and Base64-encoded, and is decoded during init.
 */
package com.iflytek.statssdk.env;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.statssdk.control.SettingsStore;
import com.iflytek.statssdk.device.DeviceIdInfo;
import com.iflytek.statssdk.device.DeviceSerial;
import com.iflytek.statssdk.device.LegacyImeiReader;
import com.iflytek.statssdk.device.NetworkUtils;
import com.iflytek.statssdk.device.PermissionUtils;
import com.iflytek.statssdk.device.PhoneStateReader;
import com.iflytek.statssdk.device.ScreenUtils;
import com.iflytek.statssdk.device.TelephonyUtils;
import com.iflytek.statssdk.digest.Base64Codec;
import com.iflytek.statssdk.digest.XorUtils;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.util.ClassLoaderUtils;
import com.iflytek.statssdk.config.LogConfigurationImpl;
import com.iflytek.statssdk.storage.LocalStorage;
import com.iflytek.statssdk.interfaces.ILogConfig;

import java.lang.reflect.Field;

/**
 * 应用环境信息
 * <p/>
 * 使用之前首先调用AppEnvironment.init初始化环境信息
 */
public final class AppEnvironment {

    private final String platform = "android";
    private String androidId = "";
    private String appId;
    private String appVersion;
    private String channel; //应用定义的渠道号
    private String originChannel; //安装时候的渠道号
    private String uniqueId;
    private volatile String buildInfo;
    private DeviceIdInfo deviceInfo;
    private String deviceModel;
    /**
     * Static, so the descriptor is built once and then shared for the life of the process;
     * getDeviceDescriptor rebuilds it only while it is empty.
     */
    private static String deviceDescriptor;
    private String phoneNo;

    private static AppEnvironment instance = null;
    private Context context;
    private boolean debugMode;
    private volatile boolean initialized;

    private AppEnvironment() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; init itself is
     * not synchronized.
     */
    public static synchronized AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /**
     * 初始化应用环境信息
     *
     * @param context 应用的Context
     */
    public final void init(Context context, boolean debug) {
        // Kept for all later lookups, and the getters below dereference it, so the context must be
        // non-null.
        this.context = context;
        debugMode = debug;

        //从Menifest中读取appid
        ILogConfig config = null;
        String logConfigClzName;
            try {
                ApplicationInfo info = this.context.getPackageManager().
                        getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    Bundle bundle = info.metaData;
                    // Meta-data fills appId and channel only when they are still null, so values
                    // set in code through setAppId or setChannel before init take precedence.
                    if (appId == null) {
                        if (bundle.containsKey("IFLY_STATS_APP_ID")) {
                            appId = bundle.getString("IFLY_STATS_APP_ID");
                            // Bundle.getString returns null when the meta-data value was declared
                            // as a number, and that case is rejected with an exception rather than
                            // silently leaving appId unset.
                            if (appId == null) {
                                throw new RuntimeException("meta-data not support digital-only appId, " +
                                        "def in strings.xml, or set in code!");
                            }
                        }
                    }
                    if (channel == null) {
                        if (bundle.containsKey("IFLY_STATS_APP_CHANNEL")) {
                            channel = bundle.getString("IFLY_STATS_APP_CHANNEL");
                            if (channel == null) {
                                throw new RuntimeException("meta-data not support digital-only channel, " +
                                        "def in string.xml, or set in code!");
                            }
                        }
                    }
                    // The value names a class implementing ILogConfig; it is instantiated by name,
                    // and after the try block it receives the context and a new
                    // LogConfigurationImpl so it can apply its settings.
                    if (bundle.containsKey("LogConfiguration")) {
                        logConfigClzName = bundle.getString("LogConfiguration");
                        if (logConfigClzName == null) {
                            throw new RuntimeException("meta-data not support digital-only channel, " +
                                    "def in string.xml, or set in code!");
                        }
                        config = ClassLoaderUtils.newInstance(logConfigClzName, ILogConfig.class);
                    }

                }
            } catch (PackageManager.NameNotFoundException exp) {
                // Failing to look up the app's own package aborts init with an
                // IllegalArgumentException that wraps the lookup error.
                throw new IllegalArgumentException(" get application info error! ", exp);
            }
        if (config != null) {
            config.initConfig(this.context, new LogConfigurationImpl());
        }

        // The install-time channel is taken from settings, then from the copy on external storage,
        // then from the current channel. Example: a fresh install with channel A saves A to both
        // places; after a reinstall with channel B, a surviving external copy still yields A,
        // which is restored into settings.
        originChannel = LocalStorage.getSetting("origin_channel");
        if (StringUtils.isEmpty(originChannel)) {
            originChannel = LocalStorage.readFromSdcard(this.context, "origin_channel");
            if (StringUtils.isEmpty(originChannel)) {
                if (StringUtils.isEmpty(originChannel)) {
                    originChannel = channel;
                }
                LocalStorage.saveSetting("origin_channel", originChannel);
                LocalStorage.saveToSdcard(this.context, "origin_channel", originChannel);
            } else {
                // Found only on external storage, so it is copied back into settings.
                LocalStorage.saveSetting("origin_channel", this.originChannel);
            }
        }
        //初始化一次，是为了初始化这些私有变量，方便再次取得
        getAppVersion();

        getAndroidId();

        getUniqueId();

        // Reads device ids only when READ_PHONE_STATE is granted, and it registers them as
        // UrlConfig extra parameters.
        getDeviceInfo();

        getDeviceModel();

        getBuildInfo();

        getDeviceDescriptor();

        // The stored value is the number XOR-ed with the key bytes and then Base64-encoded, so
        // decoding reverses the two steps in the opposite order. A missing or empty value leaves
        // phoneNo null.
        String encodedPhoneNo = SettingsStore.getString("phone_no", null);
        String decodedPhoneNo = null;
        if (!StringUtils.isEmpty(encodedPhoneNo)) {
            decodedPhoneNo = new String(XorUtils.xor(Base64Codec.decode(encodedPhoneNo), "phone_no_key".getBytes()));
        }
        phoneNo = decodedPhoneNo;

        // Non-empty serials are registered as UrlConfig extra parameters, and empty ones are
        // skipped.
        String serialno = DeviceSerial.getDeviceSerial();
        String sdiddevice = DeviceSerial.readMmcCidSerial();
        if (!StringUtils.isEmpty(serialno)) {
            UrlConfig.addExtraParam("serialno", serialno);
        }
        if (!StringUtils.isEmpty(sdiddevice)) {
            UrlConfig.addExtraParam("sdid", sdiddevice);
        }
        initialized = true;
    }

    public final Context getContext() {
        return context;
    }

    public final String getAndroidId() {
        // Tries Settings.Secure first and then Settings.System. Exceptions are only logged, so the
        // result can stay null or empty, and in that case the lookup repeats on the next call.
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(
                        this.context.getContentResolver(), "android_id");
            } catch (Exception ex) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("AppEnvironment", "Exception " + ex.getMessage());
                }
            }
            if (TextUtils.isEmpty(androidId)) {
                try {
                    androidId = Settings.System.getString(this.context.getContentResolver(), "android_id");
                } catch (Exception ex) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("AppEnvironment", "Exception " + ex.getMessage());
                    }
                }
            }
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("AppEnvironment", "value = " + androidId);
            }
        }
        return androidId;
    }

    public final String getUniqueId() {
        if (StringUtils.isEmpty(uniqueId)) {
            // The subscriber id is queried again on every call while it remains empty.
            uniqueId = TelephonyUtils.getSubscriberId(context);
        }
        return uniqueId;
    }

    public final DeviceIdInfo getDeviceInfo() {
        // The result is cached only once a non-empty deviceId has been read; otherwise every call
        // reads the ids again.
        if (deviceInfo == null || StringUtils.isEmpty(deviceInfo.deviceId)) {
            if (context != null && PermissionUtils.hasPermission(
                    context, Manifest.permission.READ_PHONE_STATE)) {
                // Below API 21 the legacy reader is used; from API 21 on, PhoneStateReader is
                // used.
                if (Build.VERSION.SDK_INT < 21) {
                    deviceInfo = LegacyImeiReader.readDeviceIds(context);
                } else {
                    deviceInfo = PhoneStateReader.readDeviceIds(context);
                }
            } else {
                // Without a context or the permission, no ids are collected and nothing is added
                // to UrlConfig.
                deviceInfo = null;
            }
            if (deviceInfo != null) {
                // fixedDeviceId prefers imei1 and falls back to deviceId. addExtraParam drops null
                // values, so absent IMEI fields are not stored.
                String fixed = deviceInfo.imei1;
                if (StringUtils.isEmpty(fixed)) {
                    fixed = deviceInfo.deviceId;
                }
                UrlConfig.addExtraParam("fixedDeviceId", fixed);
                UrlConfig.addExtraParam("imei1", deviceInfo.imei1);
                UrlConfig.addExtraParam("imei2", deviceInfo.imei2);
            }
        }
        return deviceInfo;
    }

    public final String getDeviceModel() {
        if (deviceModel == null) {
            deviceModel = NetworkUtils.getDeviceModel();
            // A null model is replaced by "", so the lookup runs at most once.
            deviceModel = (deviceModel == null) ? "" : deviceModel;
        }
        return deviceModel;
    }

    public final String getBuildInfo() {
        if (buildInfo == null) {
            buildInfo = DeviceSerial.readCpuinfoSerial();
            // A null cpuinfo serial is replaced by "", so the read runs at most once.
            buildInfo = (buildInfo == null) ? "" : buildInfo;
        }
        return buildInfo;
    }

    /**
     * 获取设备信息
     *
     * @return 组装的设备信息串
     */
    public final String getDeviceDescriptor() {
        // The format is MANUFACTURER|MODEL|PRODUCT|ANDROID<release>|<short side>*<long side>. For
        // example, a 1920 by 1080 landscape screen still gives 1080*1920, and missing metrics give
        // 0*0.
        if (StringUtils.isEmpty(deviceDescriptor)) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder
                    // get manufacturer
                    .append(getBuildProperty("MANUFACTURER"))
                    .append("|")
                            // get model
                    .append(getBuildProperty("MODEL"))
                    .append("|")
                            // get product
                    .append(getBuildProperty("PRODUCT"))
                    .append("|ANDROID")
                    .append(Build.VERSION.RELEASE);
            int w = 0;
            int h = 0;
            DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(context);
            if (metrics != null) {
                w = metrics.widthPixels;
                h = metrics.heightPixels;
            }
            String strw = (w < h) ? w + "*" + h : h + "*" + w;
            strBuilder.append("|").append(strw);
            deviceDescriptor = strBuilder.toString();
        }
        return deviceDescriptor;
    }

    public final String getAppVersion() {
        if (StringUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA).versionName;
            } catch (Exception e) {
                // If the package lookup throws, a fixed version string is used instead;
                // setAppVersion can later override it with any non-empty value.
                appVersion = "1.1.0";
            }
        }
        return appVersion;
    }

    public final void setAppVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            appVersion = version;
        }
    }

    /**
     * Reads a public static Build field by name through reflection. Any failure, including a null
     * field value whose toString throws, yields "", so the descriptor keeps all of its separators.
     */
    private static String getBuildProperty(String property) {
        String value = "";
        try {
            Field field = Build.class.getField(property);
            if (field != null) {
                Object object = field.get(new Build());
                value = object.toString();
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        // Empty input is ignored, so a set appId cannot be cleared through this setter.
        if (!StringUtils.isEmpty(appId)) {
            this.appId = appId;
        }
    }

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String channel) {
        // Empty input is ignored, so a set channel cannot be cleared through this setter.
        if (!StringUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    public final String getOriginChannel() {
        return originChannel;
    }

    public final String getPhoneNo() {
        return phoneNo;
    }

    public final void setPhoneNo(String phoneNo) {
        // Only a non-empty number that differs from the current one is kept and written, so
        // repeated calls with the same value skip the settings write.
        if (!StringUtils.isEmpty(phoneNo) && !StringUtils.isEqual(this.phoneNo, phoneNo)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info("AppEnvironment", "save new phoneNo:" + phoneNo);
            }
            this.phoneNo = phoneNo;
            // Encodes as XOR with the key bytes and then Base64, which is the inverse of the
            // decoding done in init.
            phoneNo = StringUtils.isEmpty(phoneNo) ? null : Base64Codec
                    .encode(XorUtils.xor(phoneNo.getBytes(), "phone_no_key".getBytes()));
            SettingsStore.putString("phone_no", phoneNo);
        }
    }

    public final String getNetworkInfo() {
        String ret = "";
        // The result is mcc|mnc|area|cellId|radioType, where area is lac when radioType is 0 and
        // sid otherwise. When no cell info is available, the result is "".
        TelephonyUtils.CellInfo info = TelephonyUtils.getCellInfo(context);
        if (info != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(info.mcc);
            builder.append("|");
            builder.append(info.mnc);
            builder.append("|");
            if(info.radioType == 0) {
                builder.append(info.lac);
            } else {
                builder.append(info.sid);
            }
            builder.append("|");
            builder.append(info.cellId);
            builder.append("|");
            builder.append(info.radioType);
            ret = builder.toString();
        }
        return ret;
    }
    
    public final String getNetworkType() { 
        // Reports "wifi" while on Wi-Fi, and otherwise the network type reported by NetworkUtils.
        return NetworkUtils.isWifi(context) ? "wifi" : NetworkUtils.getNetworkType(context);
    }

    public final String getCarrier() {
        return NetworkUtils.getCarrier(context);
    }

    public final boolean isDebugMode() {
        return debugMode;
    }
}

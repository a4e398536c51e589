/*
 * Process-wide singleton that owns the user id. init loads it from settings, or, when settings
 * hold none and storage permission is granted, from the sd card, then broadcasts it within the app
 * package. While the id is empty or "device_active" is unset, it posts message 16 to the
 * LogHandler. handleCheckAnonLogin sends an anonymous login when the network and the interval
 * allow, and otherwise reschedules with random jitter. handleAnonLogin applies the returned user
 * info: a failure retries with message 24 under the configured policy, and a success marks the
 * device active and saves and broadcasts the new uid.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.device.NetworkUtils;
import com.iflytek.statssdk.device.PermissionUtils;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.UploadCallback;
import com.iflytek.statssdk.storage.LocalStorage;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.UploadResult;
import com.iflytek.statssdk.upload.UploadTimeHelper;

/**
 * <p>
 * 管理uid
 */
public final class UidManager implements OnRequestEndListener {

    /**
     * 数据管理器实例
     */
    private static UidManager instance;

    /**
     * 用户标识
     */
    private String uid;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 用于上层回调接口
     */
    private IStatsDataInterface dataInterface;

    /**
     * 用于回调处理结果
     */
    private UploadCallback callback;

    /**
     * 是否已完成初始化工作
     */
    private boolean initialized;

    /**
     * 消息处理
     */
    private LogHandler handler;

    /**
     * 本次运行失败重试次数
     */
    private int retryCount = 0;

    private UidManager() {
    }

    public final String getUid() {
        // Reading the uid may schedule an immediate login check, and it still returns the current
        // value, which may be null.
        if (needsAnonLogin()) {
            requestAnonLoginDelay(0);
        }

        return uid;
    }

    public static synchronized UidManager getInstance() {
        // Creation is synchronized, so each process gets exactly one instance.
        if (instance == null) {
            instance = new UidManager();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public final void init(Context context, LogHandler handler, UploadCallback callback, IStatsDataInterface dataInterface) {
        // Later calls are ignored, so the first caller's handler and callback stay in use.
        if (initialized) {
            return;
        }

        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.dataInterface = dataInterface;

        // 读取已保存的uid
        String localUid = LocalStorage.getSetting("ifly_uid");
        // 若无uid则尝试从sd卡读取
        if (TextUtils.isEmpty(localUid)) {
            // 从存储器件读取时,判断写sd卡权限,若有才可读取操作
            if (!PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.info("UidManager", "readUidFromSdCard | has no permission of sdcard");
                }
                // Without the storage permission the sd card isn't read at all.
                localUid = null;
            } else {
                localUid = LocalStorage.readFromSdcard(this.context, "ifly_uid");
            }

            // A uid recovered from the sd card is copied into settings, so the next start finds it
            // there.
            if (!TextUtils.isEmpty(localUid)) {
                LocalStorage.saveSetting("ifly_uid", localUid);
            }
        }

        uid = localUid;
        initialized = true;

        // 首次广播用户id
        broadcastUid();

        // 判断是否需要延时匿名登陆
        if (needsAnonLogin()) {
            requestAnonLoginDelay(0);
        }
    }

    /**
     * 是否存在有效UID
     */
    public final boolean hasValidUid() {
        if (!initialized) {
            return false;
        }

        // 判断是否需要延时发送匿名登陆
        if (needsAnonLogin()) {
            requestAnonLoginDelay(0);
        }

        return !StringUtils.isEmpty(uid);
    }

    /**
     * 是否需要申请匿名登陆
     */
    private boolean needsAnonLogin() {
        return StringUtils.isEmpty(uid) || !SettingsStore.getBoolean("device_active");
    }

    /**
     * 延时发送匿名登陆
     */
    private void requestAnonLoginDelay(long delay) {
        // Before init there is no handler and nothing is scheduled. If message 16 is already
        // pending the request is dropped, so a check pending in five minutes is not moved forward
        // by a later call with delay 0.
        if (handler != null && !handler.hasMessages(16)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info("UidManager", "requestAnonLoginDelay | delay = " + delay);
            }

            handler.sendEmptyMessageDelayed(16, delay);
        }
    }

    /**
     * 计算是否符合计算匿名登陆条件
     */
    final void handleCheckAnonLogin(boolean checkTimeOut) {
        if (!initialized) {
            return;
        }

        boolean success;
        // 判断是否需要匿名登陆
        if (!needsAnonLogin()) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info("UidManager", "handleCheckAnonLogin | has uid and device is active");
            }

            success = false;
        } else {
            success = false;
            // 仅在连接网络时上传
            if (NetworkUtils.isNetworkAvailable(context)) {
                // checkTimeOut false skips the interval test and sends at once when online.
                long lastUploadTime = SettingsStore.getLong("last_anon_login_time");
                // 判断距上次登陆是否已超过间隔,若否则不再走相应过程
                if (!checkTimeOut || UploadTimeHelper.isExpired(lastUploadTime, LogConfigController.getShortInterval())) {
                    RequestHelper helper = new RequestHelper(this);
                    success = helper.sendAnonLogin();
                } else if (DebugLog.isDebugEnabled()) {
                    DebugLog.info("UidManager", "handleCheckAnonLogin | request interval limit");
                }
            } else if (DebugLog.isDebugEnabled()) {
                DebugLog.info("UidManager", "handleCheckAnonLogin | no network");
            }

            if (success) {
                // 设置本次登陆时间，更新sp中登陆时间
                SettingsStore.putLong("last_anon_login_time", System.currentTimeMillis());
            } else {
                // 间隔基础上随机增加0-4分钟
                long delay = (long) (LogConfigController.getShortInterval() + Math.random() * 4.0 * 60000.0);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.info("UidManager", "handleCheckAnonLogin | set next check trigger delay ms: " + delay);
                }
                // Missing network, a closed interval or a failed send all reschedule. The delay is
                // the short interval plus 0 to 240000 ms, so a 60000 ms interval gives 60000 to
                // 300000 ms.
                requestAnonLoginDelay(delay);
            }
        }
    }

    /**
     * 保存用户id，更新本地存储与sd卡，并广播
     */
    public final void saveUid(Context context, String uid) {
        // An empty uid is ignored, and an unchanged uid causes no write and no broadcast.
        if (StringUtils.isEmpty(uid)) {
            return;
        }

        // 若与当前id不同
        if (!StringUtils.isEqual(this.uid, uid)) {
            this.uid = uid;
            // 本地保存
            LocalStorage.saveSetting("ifly_uid", this.uid);
            // sdcard中保存
            if (!PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.info("UidManager", "saveUidToSdCard | has no permission of sdcard");
                }
            } else {
                // The permission is checked on the passed context, but the sd card write uses the
                // context stored at init.
                LocalStorage.saveToSdcard(this.context, "ifly_uid", this.uid);
            }
            // 广播
            broadcastUid();
        }
    }

    @Override
    public final void onResponse(UploadResult result, final InterfaceMonitorLog monitorLog) {
        if (result != null) {
            // Data that isn't a UserInfo reaches the callback as null. The monitor log is reported
            // even when the result is null.
            AnonLogin.UserInfo userInfo = result.getData() instanceof AnonLogin.UserInfo ? (AnonLogin.UserInfo) result.getData() : null;
            callback.onActiveEnd(userInfo);
        }

        // 上传接口日志
        callback.onInterfaceMonitorLog(monitorLog);
    }

    /**
     * 处理匿名登陆返回结果
     *
     * @param userInfo 用户信息
     */
    public final void handleAnonLogin(AnonLogin.UserInfo userInfo) {
        if (userInfo == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.info("UidManager", "anonLogin fail");
            }

            // While a retry message 24 is pending, another failure schedules nothing.
            if (handler != null && !handler.hasMessages(24)) {
                Pair<Long, Integer> pair = LogConfigController.getRetryPolicy();
                // With a policy of (10000, 3), the first three failures retry after 10 s each and
                // the fourth falls back to the long delay. retryCount resets only on success.
                if (pair != null && retryCount < pair.second) {
                    ++retryCount;
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.info("UidManager", "requestAnonLoginDelay, trigger the " + retryCount + " time retry, delay millis: " + pair.first);
                    }

                    handler.sendEmptyMessageDelayed(24, pair.first);
                } else {
                    // 间隔基础上随机增加0-30分钟
                    long delay = (long) (LogConfigController.getShortInterval() + Math.random() * 30.0 * 60000.0);
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.info("UidManager", "anonLogin fail | set next check trigger delay ms: " + delay);
                    }
                    // The fallback delay is the short interval plus 0 to 1800000 ms.
                    requestAnonLoginDelay(delay);
                }
            }
        } else {
            // 成功,则初始化
            retryCount = 0;
            // 标识本设备已经激活
            SettingsStore.putBooleanTrue("device_active");
            // The device is marked active even when the returned uid is empty, so needsAnonLogin
            // then depends only on the uid.
            String uid = userInfo.uid;
            if (!StringUtils.isEmpty(uid)) {
                saveUid(context, uid);
                String phone = userInfo.caller;
                if (!StringUtils.isEmpty(phone)) {
                    AppEnvironment.getInstance().setPhoneNo(phone);
                }
            }
        }
    }

    /**
     * 发送广播
     */
    private void broadcastUid() {
        // Nothing is sent before init or while the uid is empty. setPackage keeps the broadcast
        // inside this app's package.
        if (context != null && !TextUtils.isEmpty(uid)) {
            Intent intent = new Intent("ACTION_GET_UID_COLUMN_VALUE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_INTENT_UID_KEY", uid);
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

}

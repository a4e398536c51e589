package com.iflytek.pushclient;

import android.os.Environment;

/**
 * 
 * 内部常量类，请勿使用，仅作内部交互
 */
public final class InternalConstant {

    /**
     * 文件路径
     */
    public static final String XPUSH_FILE_DIR = Environment.getDataDirectory().getPath()+
            "/data/XPush/";

    /**
     * 文件路径
     */
    public static final String XPUSH_DB_PATH = XPUSH_FILE_DIR + "/Database/db_xpush.db";

    /**
     * push服务包名
     */
    public static final String PUSH_FRONT = "com.iflytek.pushclient";

    /**
     * 服务类名
     */
    public static final String SERVICE_NAME =
            InternalConstant.PUSH_FRONT + ".manager2.PushService";

    /**
     * DeviceId保存sp key
     */
    public static final String SETTING_DID = InternalConstant.PUSH_FRONT + ".did";

    /**
     * 虚发 DeviceId保存sp key
     */
    public static final String SETTING_VDID = InternalConstant.PUSH_FRONT + ".vdid";

    /**
     * clients保存sp key
     */
    public static final String SETTING_CLIENTS = InternalConstant.PUSH_FRONT + ".clients";

    /**
     * sid保存sp key
     */
    public static final String SETTING_SID = InternalConstant.PUSH_FRONT + ".sid";

    /**
     * IP保存sp key
     */
    public static final String SETTING_IP = InternalConstant.PUSH_FRONT + ".ip";

    /**
     * 端口保存sp key
     */
    public static final String SETTING_PORT = InternalConstant.PUSH_FRONT + ".port";

    /**
     * appId保存sp key
     */
    public static final String SETTING_APPID = InternalConstant.PUSH_FRONT + ".appId";

    /**
     * 服务重建次数
     */
    public static final String SETTING_PUSH_RECREATE_COUNT =
            InternalConstant.PUSH_FRONT + ".recreate_count";

    /**
     * 服务启动时间
     */
    public static final String SETTING_PUSH_LAST_CREATE_TIME =
            InternalConstant.PUSH_FRONT + ".last_push_last_create_time";

    /**
     * 基础预设标签
     */
    public static final String SETTING_BASIC_PRESET_TAGS =
            InternalConstant.PUSH_FRONT + ".basic_preset_tags";

    /**
     * 是否是app安装后第一次绑定
     */
    public static final String SETTING_1ST_BIND_AFTER_INSTALL =
            InternalConstant.PUSH_FRONT + ".1st_bind_after_install";

    /**
     * 当前app包名
     */
    public static final String SETTING_CUR_PKG = InternalConstant.PUSH_FRONT + ".cur_pkg";

    /**
     * 最近的消息
     */
    public static final String RECENT_MESSAGES =
            InternalConstant.PUSH_FRONT + ".recent_msgs";

    /**
     * 默认通知配置保存
     */
    public static final String NOTIFICATION_DEFAULTS = "notificationDefaults";

    /**
     * 默认通知flags保存
     */
    public static final String NOTIFICATION_FLAGS = "notificationFlags";

    /**
     * 默认通知状态栏图标
     */
    public static final String STATUS_BAR_ICON = "statusbarIcon";

    /**
     * 默认通知自定义声音文件名
     */
    public static final String NOTIFICATION_SOUND = "notificationsound";

    /**
     * 通知震动模式
     */
    public static final String VIBRATE_PATTERN = "vibratePattern";

    /**
     * 定时器广播
     */
    public static final String ALARM_ALERT = InternalConstant.PUSH_FRONT + ".ALARM_ALERT";

    /**
     * IPC：ACTION
     */
    public static final String ACTION_METHOD =
            InternalConstant.PUSH_FRONT + ".action.METHOD";

    /**
     * IPC：方法
     */
    public static final String METHOD = "method";

    /**
     * IPC：HTTPDNS地址
     */
    public static final String HTTPDNSSEACH =
            "http://hdns.example/sip/resolver&srand=";
}

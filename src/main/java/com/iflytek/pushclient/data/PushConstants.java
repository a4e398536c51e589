/*
 * Shared constants for the push client: error codes, intent actions, intent extra keys, tag
 * command numbers and the method names that PushService dispatches on. Receivers build or match
 * intents with the ACTION_ values and fill them with EXTRA_ keys. PushService reads the
 * EXTRA_METHOD extra and compares it with the METHOD_ values to pick a handler. NOTIFICATION_TAG
 * and deviceId are not final, so they act as process-wide mutable state.
 */
package com.iflytek.pushclient.data;

/**
 * PUSH 常量
 *
 */
public final class PushConstants {

    /** 错误码 */
    public static final int BASE_ERROR = -9000;

    /** 成功 */
    public static final int ERROR_SUCCESS = 0;

    /** 连接服务器失败 */
    public static final int NETWORK_ERROR = BASE_ERROR;

    /**
     * Prefix for each custom action below, so every one reads as this prefix plus a suffix such as
     * .action.START.
     */
    public static final String PUSH_FRONT = "com.iflytek.pushclient";

    /** Action定义 */
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    /**
     * Framework broadcasts matched by PushServiceReceiver and RegistrationReceiver; they must
     * equal the platform's action strings or the receivers never match.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

    /**
     * ACTION_START is also what PushServiceReceiver sends to PushService on boot and connectivity
     * change, and PushService treats it the same as a connectivity change.
     */
    public static final String ACTION_START = PUSH_FRONT + ".action.START";
    public static final String ACTION_RECEIVE = PUSH_FRONT + ".action.RECEIVE";
    public static final String ACTION_METHOD = PUSH_FRONT + ".action.METHOD";
    /** 同步绑定消息 */
    public static final String ACTION_BIND_SYNC = PUSH_FRONT + ".action.BIND_SYNC";

    /**
     * PushService routes click and delete to the controller's notification callbacks; SHOW is
     * handled in PushServiceReceiver instead.
     */
    public static final String ACTION_NOTIFICATION_CLICK = PUSH_FRONT
            + ".action.notification.CLICK";
    public static final String ACTION_NOTIFICATION_DELETE = PUSH_FRONT
            + ".action.notification.DELETE";
    public static final String ACTION_NOTIFICATION_SHOW = PUSH_FRONT
            + ".action.notification.SHOW";

    public static final String ACTION_MESSAGE = PUSH_FRONT + ".action.MESSAGE";
    // 客户端标签操作
    public static final String ACTION_TAGS = PUSH_FRONT + ".action.TAGS";

    /** extra定义 */
    public static final String EXTRA_APPID = "appId";
    /**
     * Each key is shared by the sender and the reader of an intent, so changing a value breaks
     * every intent built with the old key.
     */
    public static final String EXTRA_PACKAGE_NAME = "pkgName";
    public static final String EXTRA_FORCE_BIND = "forceBind";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_MSG_CONTENT = "msgContent";
    public static final String EXTRA_CLASS_NAME = "className";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_RELOGIN = "relogin";
    public static final String EXTRA_MSG_CACHE_NUM = "msg_cache_num";
    public static final String EXTRA_SLIENT_TIME = "slient_time";
    public static final String EXTRA_DID = "did";
    public static final String EXTRA_NOTIFICATION_BUILDER = "pushNotificationBuilder";
    public static final String EXTRA_NOTIFICATION_BUILDER_ID = "notificationBuilderId";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_IS_SLIENT_MSG = "isSlientMsg";
    public static final String EXTRA_METHOD = "method";

    /**
     * 标签参数：<br>
     * 1-设置
     */
    public static final int TAGS_CMD_SET = 1;
    /**
     * 标签参数：<br>
     * 2-删除
     */
    public static final int TAGS_CMD_DEL = 2;
    /**
     * 标签参数：<br>
     * 3-追加
     */
    public static final int TAGS_CMD_APPEND = 3;
    /**
     * 标签操作名，按标签参数取下标：<br>
     * 1-set
     * 2-del
     * 3-append
     */
    public static final String[] TAGS_OPERATIONS = new String[] { "", "set",
            "del", "append" };
    /**
     * EXTRA_TAGS_CMD carries one of the TAGS_CMD_ numbers and defaults to TAGS_CMD_SET in
     * PushService; TAGS_OPERATIONS is padded at index 0 so the number indexes it directly, e.g.
     * TAGS_CMD_DEL (2) gives "del".
     */
    public static final String EXTRA_TAGS_CMD = "tags_cmd";
    public static final String EXTRA_TAGS_CONTENT = "tags_content";
    public static final String EXTRA_TAGS_TYPE = "tags_type";
    public static final String EXTRA_PUSHTIME_SET = "pushtime_set";

    public static final String ALARM_ALERT = "alarmAlert";
    public static final String EXTRA_MSG_TYPE = "msgType";
    public static final String CUSTOMIZED_HEART_RATE = "heart_rate";

    /**
     * Values of the EXTRA_METHOD extra, compared with equals in PushService, so a value matching
     * no branch has no effect there. METHOD_CMD_NAME is used as an extra key carrying a command
     * name, not as a method.
     */
    public static final String METHOD_PUSHTIME = "method_pushtime";
    public static final String METHOD_PUSHTIME_ALRM = "method_pushtime_alarm";
    public static final String METHOD_MSGACK = "method_msgack";
    public static final String METHOD_HEART_BEAT = "method_heart_beat";
    public static final String METHOD_STATE = "method_state";
    public static final String METHOD_ONRESUME = "method_onresume";
    public static final String METHOD_TAGS = "method_tags";
    public static final String METHOD_CMD = "method_cmd";
    public static final String METHOD_CMD_NAME = "method_cmd_name";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_BREAK = "method_break";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SLIENT_TIME = "method_slient_time";
    public static final String METHOD_STATE_CHANGED = "method_state_changed";
    public static final String METHOD_CHECK_PUSHSERVICE = "method_check_pushservice";
    /**
     * This value and the EXTRA_RELOGIN value are matched in RegistrationReceiver's bind-sync
     * handling rather than in PushService.
     */
    public static final String METHOD_SET_NOTIFICATION_BUILDER = "setNotificationBuilder";

    public static String NOTIFICATION_TAG = "XPushClient_Notification";

    /**
     * Mutable static, so any code in the process can read or replace the device id.
     */
    public static String deviceId = "";

}

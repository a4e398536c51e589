package com.iflytek.statssdk.interfaces;

import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.upload.UploadResult;

/**
 * 日志上报中比较特殊的一些上报，以及接口监控数据的上报处理
 */
public interface UploadCallback {
    /**
     * 获取用户登录后上报的用户信息
     *
     * @param info 用户信息
     */
    void onUserLogin(AnonLogin.UserInfo info);

    /**
     * 收到上报请求数信息
     *
     * @param traffic 请求流量
     */
    void onTrafficReport(long traffic, int code);

    /**
     * 上报接口相关信息
     */
    void reportInterfaceLog(InterfaceMonitorLog ml);

    void setLogEnabled(boolean enabled);

    boolean isLogEnabled();

    void onUploadTask(UploadResult result);
}

package com.iflytek.statssdk.interfaces;

import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.upload.UploadResult;

/**
 * 日志上报中比较特殊的一些上报，以及接口监控数据的上报处理
 */
public interface UploadCallback {
    /**
     * 日志上传结束
     */
    void onUploadEnd(boolean isSuccess);

    /**
     * 活跃日志上传结束
     */
    void onUploadActiveEnd(UploadResult result);

    /**
     * 获取用户登录后上报的用户信息
     *
     * @param info 用户信息
     */
    void onActiveEnd(AnonLogin.UserInfo info);

    /**
     * 上报接口相关信息
     */
    void onInterfaceMonitorLog(InterfaceMonitorLog ml);

    /**
     * 是否已有避开高峰的延迟上传任务
     */
    boolean isRushTimeWaiting();

    /**
     * 避开高峰，延迟后再上传
     */
    void requestRushTimeBreakUp(long delayMillis, int trigger);
}

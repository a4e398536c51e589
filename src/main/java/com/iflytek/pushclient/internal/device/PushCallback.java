package com.iflytek.pushclient.internal.device;

/**
 * 推送结果回调接口
 */
public interface PushCallback {
    /**
     * 获取推送结果
     *
     * @param errorCode 错误码
     * @param errorInfo 失败原因描述
     * @param pkgName 包名
     * @param appId 应用ID
     * @param forceBind 是否强制绑定
     */
    public void onPushResult(int errorCode, String errorInfo, String pkgName, String appId,
                             boolean forceBind);

    /**
     * 绑定成功回调
     */
    public void onBindSuccess(String pkgName, String appId, String did);
}

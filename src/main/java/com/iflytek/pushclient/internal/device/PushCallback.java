package com.iflytek.pushclient.internal.device;

/**
 * 推送结果回调接口
 */
public interface PushCallback {
    /**
     * 获取推送结果
     *
     * @param error 错误码
     * @param cause 失败原因描述
     * @param result 是否推送成功：true为成功，false为失败
     */
    public void onPushResult(int error, String appid,String payload,String cause,
                             boolean result);

    /**
     * 绑定成功回调
     */
    public void onBindSuccess(String pkgName, String appId, String did);
}

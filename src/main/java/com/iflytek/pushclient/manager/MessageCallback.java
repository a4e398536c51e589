package com.iflytek.pushclient.manager;

import com.iflytek.pushclient.packet.PushProtos.Command;

/**
 * 服务端消息回调接口
 */
public interface MessageCallback {

	/**
	 * 服务端消息绑定
	 * @param pkgName 客户端包名
	 * @param appId appId
	 * @param did 设备id
	 * @param errorCode 错误码
	 */
	void onAppBind(String pkgName, String appId, String did, int errorCode);
	
	/**
	 * 服务端消息解绑
	 * @param pkgName 客户端包名
	 * @param appId appId
	 * @param errorCode 错误码
	 */
	void onAppUnBind(String pkgName, String appId, int errorCode);
	
	/**
	 * 推送消息
	 * @param command 推送消息
	 */
	void onPushMessage(Command command);
	
	/**
	 * 服务端连接状态改变回调
	 * @param state 状态码
	 * @param msg 附加消息
	 * @param caused 异常对象
	 */
	void onStateChanged(int state, String msg, Exception caused);
}

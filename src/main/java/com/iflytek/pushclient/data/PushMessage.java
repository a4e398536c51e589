/*
 * Holds one push message as a Serializable bean and converts it to and from a flat JSON object.
 * parser reads each field with org.json opt getters, so missing keys become empty strings or zeros
 * instead of errors, and it rejects input without a msgId. toJson writes the same keys back, so
 * its output can be fed to parser again. Both methods catch every exception and log it, returning
 * null or an empty string rather than throwing.
 */
package com.iflytek.pushclient.data;

import android.text.TextUtils;

import com.iflytek.pushclient.util.PushLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Push 消息类
 *
 */
public class PushMessage implements Serializable {

	/** 消息 id */
	protected String msgId;

	/** 推送应用的appid */
	protected String appId;

	/** 消息类型 */
	protected String msgType;

	/** 消息标题 */
	protected String title;

	/** 消息内容 */
	protected String content;

	/** 消息图标 */
	protected String icon;

	/** 消息的事件处理类型 */
	protected String action;

	/** 消息过期时间 */
	protected long expireTime;

	/**
	 * 消息通知显示时间
	 */
	protected int nofityShowTime;

	/**
	 * 消息通道号
	 */
	protected String sid;

	/**
	 * 消息通知显示时提示音、震动等的提醒方式
	 */
	protected int notificationBuilderId;

	/**
	 * 自定义模式的展示动作
	 */
	protected String customAction;

	/**
	 * 额外内容
	 */
	protected String extraContent;

	/**
	 * 收到消息的时间戳
	 */
	protected long recvTime;

	public PushMessage() {
	}

	/**
	 * Arguments follow field declaration order and parser passes them positionally, so reordering
	 * parameters here would mislabel fields there without a compile error where types match.
	 */
	public PushMessage(String msgId, String appId, String msgType,
			String title, String content, String icon, String action,
			long expireTime, int nofityShowTime, String sid,
			int notificationBuilderId, String customAction,
			String extraContent, long recvTime) {
		super();
		this.msgId = msgId;
		this.appId = appId;
		this.msgType = msgType;
		this.title = title;
		this.content = content;
		this.icon = icon;
		this.action = action;
		this.expireTime = expireTime;
		this.nofityShowTime = nofityShowTime;
		this.sid = sid;
		this.notificationBuilderId = notificationBuilderId;
		this.customAction = customAction;
		this.extraContent = extraContent;
		this.recvTime = recvTime;
	}

	/**
	 * 转换消息体
	 * 
	 * @param json
	 *            消息体
	 * @return 解析出的消息，为空、无msgId或解析失败时为null
	 */
	public static PushMessage parser(String json) {
		PushMessage message = null;
		// Null or empty input returns null without reaching the JSON parser.
		if (TextUtils.isEmpty(json)) {
			return message;
		}

		try {
			// Malformed JSON throws here and lands in the catch, so the method returns null.
			JSONObject jObject = new JSONObject(json);

			String msgId = jObject.optString("msgId");

			// The JSON key is lowercase appid, matching toJson; reading appId instead would give
			// an empty string.
			String appId = jObject.optString("appid");

			String msgType = jObject.optString("msgType");

			String title = jObject.optString("title");

			String content = jObject.optString("content");

			String action = jObject.optString("action");

			String icon = jObject.optString("icon");

			// optLong and optInt yield 0 when the key is absent or not a number, so 0 stands for
			// unset in these fields.
			long expire = jObject.optLong("expireTime");

			int nofityShowTime = jObject.optInt("nofityShowTime");

			int notificationBuilderId = jObject
					.optInt("notificationBuilderId");

			String customAction = jObject.optString("customAction");

			String extraContent = jObject.optString("extraContent");

			long recvTime = jObject.optLong("recvTime");

			// A message whose msgId is missing or empty is discarded even though the other fields
			// parsed.
			if (TextUtils.isEmpty(msgId)) {
				return null;
			}

			String sid = jObject.optString("sid");

			message = new PushMessage(msgId, appId, msgType, title, content,
					icon, action, expire, nofityShowTime, sid,
					notificationBuilderId, customAction, extraContent, recvTime);

		} catch (Exception e) {
			// Logged and swallowed; message is still null here because construction is the last
			// step in the try.
			PushLog.logWarnThrowable("PushMessage", "", e);
		}
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getNofityShowTime() {
		return nofityShowTime;
	}

	public void setNofityShowTime(int nofityShowTime) {
		this.nofityShowTime = nofityShowTime;
	}

	/**
	 * 转换消息为Json格式
	 * 
	 * @return json格式的消息
	 */
	public String toJson() {
		// Returned as is if building the JSON fails.
		String json = "";

		try {
			JSONObject jObject = new JSONObject();
			// putOpt skips null values, so unset string fields are left out rather than written as
			// null, and parser reads them back as empty strings. Primitive fields are always
			// written.
			jObject.putOpt("msgId", msgId);
			jObject.putOpt("appid", appId);
			jObject.putOpt("msgType", msgType);
			jObject.putOpt("title", title);
			jObject.putOpt("content", content);
			jObject.putOpt("action", action);
			jObject.putOpt("icon", icon);
			jObject.putOpt("expireTime", expireTime);
			jObject.putOpt("nofityShowTime", nofityShowTime);
			jObject.putOpt("sid", sid);
			jObject.putOpt("notificationBuilderId", notificationBuilderId);
			jObject.putOpt("customAction", customAction);
			jObject.putOpt("extraContent", extraContent);
			jObject.putOpt("recvTime", recvTime);

			json = jObject.toString();
		} catch (Exception e) {
			PushLog.logWarnThrowable("PushMessage", "", e);
		}

		return json;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getNotificationBuilderId() {
		return notificationBuilderId;
	}

	public void setNotificationBuilderId(int notificationBuilderId) {
		this.notificationBuilderId = notificationBuilderId;
	}

	public String getCustomAction() {
		return customAction;
	}

	public void setCustomAction(String customAction) {
		this.customAction = customAction;
	}

	public String getExtraContent() {
		return extraContent;
	}

	public void setExtraContent(String extraContent) {
		this.extraContent = extraContent;
	}

	public long getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(long recvTime) {
		this.recvTime = recvTime;
	}

}

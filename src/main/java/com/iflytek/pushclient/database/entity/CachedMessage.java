/*
 * Maps a push message onto a row of t_cachedmsg and back. The copy constructor takes each field
 * from an existing PushMessage, and toContentValues writes them under the table's column names.
 * When query rebuilds rows, setValue sets one field per column by reflection.
 */
package com.iflytek.pushclient.database.entity;

import android.content.ContentValues;

import com.iflytek.pushclient.data.PushMessage;

import java.lang.reflect.Field;

public class CachedMessage extends PushMessage implements DbEntity {

	public CachedMessage() {
		super();
	}

	public CachedMessage(PushMessage bean) {
		super();
		this.msgId = bean.getMsgId();
		this.appId = bean.getAppId();
		this.msgType = bean.getMsgType();
		this.title = bean.getTitle();
		this.content = bean.getContent();
		this.icon = bean.getIcon();
		this.action = bean.getAction();
		this.expireTime = bean.getExpireTime();
		this.nofityShowTime = bean.getNofityShowTime();
		this.sid = bean.getSid();
		this.notificationBuilderId = bean.getNotificationBuilderId();
		this.customAction = bean.getCustomAction();
		this.extraContent = bean.getExtraContent();
		this.recvTime = bean.getRecvTime();
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("msgId", this.msgId);
		values.put("appId", this.appId);
		values.put("msgType", this.msgType);
		values.put("title", this.title);
		values.put("content", this.content);
		values.put("icon", this.icon);
		values.put("action", this.action);
		values.put("expireTime", this.expireTime);
		values.put("nofityShowTime", this.nofityShowTime);
		values.put("sid", this.sid);
		values.put("notificationBuilderId", this.notificationBuilderId);
		values.put("customAction", this.customAction);
		values.put("extraContent", this.extraContent);
		values.put("recvTime", this.recvTime);
		return values;
	}

	@Override
	public <T> void setValue(String key, T value) {
		// Queries return the _id column, but it is skipped here, so no field lookup is attempted
		// for it.
		if (!"_id".equals(key)) {
			Class cls = this.getClass();
			Field f;
			try {
				// Fields are looked up on the direct superclass, which is PushMessage for this
				// class; a column with no matching field is printed and ignored.
				f = cls.getSuperclass().getDeclaredField(key);
				if (f != null) {
					f.setAccessible(true);
					Class<?> fieldType = f.getType();
					// query passes SQLite integers as Long, so long and int fields are parsed from
					// their text form; for example, a Long 3 for an int field becomes Integer 3
					// via "3".
					if (fieldType == long.class) {
						f.set(this, Long.parseLong(value.toString()));
					} else if (fieldType == int.class) {
						f.set(this, Integer.parseInt(value.toString()));
					} else {
						f.set(this, value);
					}
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Turns push-server callbacks into Android broadcasts and service intents addressed to the client
 * app that owns each message. Bind, unbind and state-change callbacks become RECEIVE broadcasts.
 * onPushMessage splits a Command into data messages and relogin commands: each data message is
 * converted to a PushMessage, checked against a small persisted list of recent ids, and either
 * shown as a notification, held in the cache table outside the app's push hours, or broadcast raw.
 * Notification click and delete events are reported and forwarded, and dispatchCachedMessages
 * later flushes cached messages and re-arms the push-time alarms.
 */
package com.iflytek.pushclient.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.iflytek.pushclient.PushTimeSet;
import com.iflytek.pushclient.SlientTimeSet;
import com.iflytek.pushclient.data.PushMessage;
import com.iflytek.pushclient.internal.config.ConfigManager;
import com.iflytek.pushclient.database.PushDatabase;
import com.iflytek.pushclient.database.entity.CachedMessage;
import com.iflytek.pushclient.internal.item.ClientItem;
import com.iflytek.pushclient.log.LogReporter;
import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.packet.PushProtos.Message2;
import com.iflytek.pushclient.packet.PushProtos.Relogin;
import com.iflytek.pushclient.manager2.PushService;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.StringUtils;
import com.iflytek.pushclient.util.DateUtils;
import com.iflytek.pushclient.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理类
 */
class MessageDispatcher implements MessageCallback {

	/**
	 * log的tag.
	 */
	private final String logTag = "MsgManager";

	/**
	 * context
	 */
	private Context context = null;
	
	/**
	 * Token管理
	 */
	private TokenManager tokenManager = null;
	/**
	 * Cache of held notification messages in table t_cachedmsg; handleNotifyMessage writes to it
	 * and dispatchCachedMessages reads and clears it.
	 */
	private PushDatabase pushDatabase = null;
	
	/**
	 * PushClient管理
	 */
	private ClientManager appRegistry = null;
	

	/**
	 * Sets up the shared database and a token manager whose endpoint is the token server URL from
	 * the current configuration.
	 */
	public MessageDispatcher(Context context, ClientManager appRegistry) {
		this.context = context;
		this.appRegistry = appRegistry;

		// init must run before getInstance at the end of the constructor, which reads the instance
		// set up here.
		PushDatabase.init(context);
		
		String path = ConfigManager.getInstance(context).getConfig().getServerUrls().getTokenServer();
		this.tokenManager = new TokenManager(context, path);
		
		this.pushDatabase = PushDatabase.getInstance();
	}

	/**
	 * 消息服务端绑定回调
	 * @param pkgName 客户端包名
	 * @param appId 客户端appId
	 * @param did 设备id
	 * @param errorCode 错误码
	 */
	@Override
	public void onAppBind(String pkgName, String appId, String did, int errorCode) {
		try {
			Intent intent = new Intent("com.iflytek.pushclient.action.RECEIVE");
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach an app
			// that has never been started or has been force-stopped.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			// Restricting the broadcast to pkgName means only the bound app receives its appId,
			// device id and error code.
			intent.setPackage(pkgName);

			intent.putExtra("method", "method_bind");
			intent.putExtra("appId", appId);
			intent.putExtra("did", did);
			intent.putExtra("errorCode", errorCode);

			context.sendBroadcast(intent);
		} catch (Exception ex) {
			PushLog.logErrorThrowable(logTag, "onAppBind | error", ex);
		}
	}

	/**
	 * 服务端解绑回调
	 * @param pkgName 客户端包名
	 * @param appId 客户端appId
	 * @param errorCode 错误码
	 */
	@Override
	public void onAppUnBind(String pkgName, String appId, int errorCode) {
		PushLog.logWarn(logTag, "onAppUnBind | pkgName = " + pkgName + ", appId = " + appId + ", errorcode = " + errorCode);
		
		try {
			Intent intent = new Intent("com.iflytek.pushclient.action.RECEIVE");
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setPackage(pkgName);

			intent.putExtra("method", "method_unbind");
			intent.putExtra("appId", appId);
			// The unbind callback carries no device id, so the one held by the token manager is
			// sent instead.
			intent.putExtra("did", tokenManager.getDid());
			intent.putExtra("errorCode", errorCode);

			context.sendBroadcast(intent);

			PushLog.logWarn(logTag, "onAppUnBind | send unbind message  to " + pkgName);
			
		} catch (Exception ex) {
			PushLog.logErrorThrowable(logTag, "onAppUnBind | error", ex);
		}
	}

	/**
	 * 推送消息回调，也包括Command消息
	 * @param command 推送消息
	 */
	@Override
	public void onPushMessage(Command command) {
		// Data messages are all dispatched before any relogin command, so a command in the same
		// Command never runs ahead of its messages.
		if (command != null) {
			// 处理Message2消息
			dispatchMsgs(command.getMessagesList());

			// 处理命令消息
			dispatchCmds(command.getReloginsList());
		}
	}

	/**
	 * 处理收到的Message2消息
	 * @param msgs Java List<Message2>类型消息
	 */
	private void dispatchMsgs(List<Message2> msgs) {
		if (msgs == null || msgs.isEmpty())
			return;

		for (Message2 msg : msgs) {
			dispatchMsg(msg);
		}
	}
	
	/**
	 * 处理收到的Message2消息
	 * @param message2 服务端Message2类型消息
	 */
	private void dispatchMsg(Message2 message2) {
		if (message2 == null)
			return;
		
		// A message counts as received and is logged only once; a repeat id found by isDuplicate
		// is dropped before any logging or delivery.
		PushMessage pushMsg = toPushMessage(message2);
		if (pushMsg != null && !isDuplicate(pushMsg)) {
			LogReporter.logReceivedMessage(context, pushMsg.getMsgId(), pushMsg.getSid(), pushMsg.getMsgType(), pushMsg.getRecvTime(), message2.getContent());
			// The message's content field holds the target appId, the same value toPushMessage
			// stores as the PushMessage appId.
			String appId = message2.getContent();
			PushSettings ps = PushSettings.getInstance();
			// Falls back to the context-taking getInstance when the no-argument one returns null.
			if (ps == null)
				ps = PushSettings.getInstance(context);
			String localAppId = ps.getString("appId", "");

			// Messages whose appId differs (ignoring case) from the locally stored "appId" setting
			// are dropped here without any further log.
			if (localAppId.equalsIgnoreCase(appId)) {
				String pkgName = appRegistry.getPackageName(appId);
				PushLog.logWarn(logTag, "dispatchPushMsg,pkg is:" + pkgName);
				// The package must map from the appId and also be installed on the device;
				// otherwise an app-not-found event is reported with the device id.
				if (!StringUtils.isEmpty(pkgName) && Utility.getPackageInfo(context, pkgName) != null) {
					// 派发消息，通知或者透传
					if (message2.getMessageType() == Message2.MessageType.NOTIFICATION) {
						handleNotifyMessage(context, pushMsg, appId, pkgName);
					} else {
						dispatchTransferMessage(context, message2, appId, pkgName);
					}
				} else {
					PushLog.logDebug(logTag, "dispatchPushMsg | it cannot find package by appId(" + appId + ")");
					
					LogReporter.logAppNotFound(context, "App not found", pushMsg.getMsgId(), appId, tokenManager.getDid(), System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * 分发通知消息
	 * @param context 上下文
	 * @param pushMsg 推送消息
	 * @param appId 客户端appId
	 * @param pkgName 客户端包名
	 */
	private void dispatchNotifyMessage(Context context, PushMessage pushMsg, String appId, String pkgName) {
		// A message is flagged silent only when the client is registered, has a silent-time set
		// and the current time falls within it; the receiver gets the flag and still gets the
		// message.
		boolean isSlientMsg = false;
		ClientItem clientItem = appRegistry.getClient(appId);
		if (clientItem != null) {
			SlientTimeSet set = clientItem.getSlientTimeSet();
			if (set != null) {
				if (set.isSlientTime())
					isSlientMsg = true;
			}
		}
		
		// 显示到通知栏
		Intent intent = new Intent("com.iflytek.pushclient.action.notification.SHOW");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setPackage(pkgName);
		intent.putExtra("message", pushMsg.toJson());
		// Sending this service's package and PushService class name lets the receiving app address
		// intents back to this service.
		intent.putExtra("pkgName", context.getPackageName());
		intent.putExtra("className", PushService.class.getName());
		intent.putExtra("isSlientMsg", isSlientMsg);
		sendBroadcastSafely(context, intent);

		PushLog.logWarn(logTag, "dispatchNotifyMessage | send msg " + pushMsg.getMsgId() + " to " + pkgName);
	}
	
	/**
	 * 分发透传消息
	 * @param context 上下文
	 * @param msg 服务端Message2类型消息
	 * @param appId 客户端appId
	 * @param pkgName 客户端包名
	 */
	private void dispatchTransferMessage(Context context, Message2 msg, String appId, String pkgName) {
		Intent intent = new Intent("com.iflytek.pushclient.action.MESSAGE");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setPackage(pkgName);
		// The title field carries the message id for pass-through messages, matching the msgId set
		// in toPushMessage.
		String msgId = msg.getTitle();
		intent.putExtra("msgId", msgId);
		ByteString signature = msg.getSignature();

		// The raw signature bytes are what the client receives as msgContent; without a signature
		// no msgContent extra is sent.
		if (signature != null) {
			intent.putExtra("msgContent", signature.toByteArray());
		}

		sendBroadcastSafely(context, intent);

		PushLog.logWarn(logTag, "dispatchTranserMessage | send msg " + msgId + " to " + pkgName);
	}
	
	/**
	 * 安全的发送广播
	 * @param context 上下文
	 * @param intent 内涵消息的意图
	 */
	private void sendBroadcastSafely(Context context, Intent intent) {
		// Wraps sendBroadcast so a failure is only logged and the rest of the dispatch loop
		// carries on.
		try {
			context.sendBroadcast(intent);
		} catch (Exception ex) {
			PushLog.logErrorThrowable(logTag, "dispatchPushMsg | error", ex);
		}
	}

	private void dispatchCmds(List<Relogin> relogins) {
		if (relogins == null || relogins.isEmpty())
			return;

		for (Relogin relogin : relogins) {
			dispatchCmd(relogin);
		}
	}
	
	/**
	 * Each relogin command is handed to PushService as a method_cmd start intent naming the
	 * command type; the service decides what to do with it.
	 */
	private void dispatchCmd(Relogin relogin) {
		if (relogin != null) {
			Intent intent = new Intent();
			intent.setClass(context, PushService.class);
			intent.putExtra("method", "method_cmd");
			intent.putExtra("method_cmd_name", relogin.getType().toString());
			context.startService(intent);
			
			// The relogin's user id and device id fill the id and sid slots of the
			// received-message log, and the local appId is logged as its content.
			LogReporter.logReceivedMessage(context, relogin.getUserId(), relogin.getDeviceId(), relogin.getType().toString(), System.currentTimeMillis(), getLocalAppId());
		}
	}
	
	/**
	 * 状态改变的回调
	 * @param state 状态码
	 * @param msg 附加消息
	 * @param caused 异常对象
	 */
	@Override
	public void onStateChanged(int state, String msg, Exception caused) {
		// Any state of 0 is reported as 1000 and every other state as 1001, so a state of 3
		// becomes 1001.
		String errorMessage = (caused == null ? null : caused.getLocalizedMessage());
		int value = (state == 0 ? 1000 : 1001);
		
		// 发送广播到客户端
		Intent intent = new Intent("com.iflytek.pushclient.action.RECEIVE");
		// No package is set on this intent, unlike the bind and unbind broadcasts.
		intent.putExtra("method", "method_state_changed");
		intent.putExtra("method_state", value);
		context.sendBroadcast(intent);

		LogReporter.logError(context, value, errorMessage, msg, System.currentTimeMillis());
	}

	/**
	 * 将服务端的Message2类型的消息转化为客户端的PushMessage
	 * @param message2 服务端Message2类型消息
	 * @return PushMessage 客户端使用的消息
	 */
	private PushMessage toPushMessage(Message2 message2) {
		if (message2 == null)
			return null;

		// Fields are moved by position, not by name: content becomes appId, title the msgId, icon
		// the title, image the content, url the icon, extra the sid, priority the notification
		// builder id, signature the extra content and payload the custom action.
		PushMessage pushMsg = new PushMessage();
		pushMsg.setAppId(message2.getContent());
		pushMsg.setMsgId(message2.getTitle());
		if (message2.getMessageType() != null) {
			pushMsg.setMsgType(message2.getMessageType().toString());
		}
		if (message2.getIcon() != null)
			pushMsg.setTitle(message2.getIcon().toStringUtf8());
		if (message2.getImage() != null)
			pushMsg.setContent(message2.getImage().toStringUtf8());
		if (message2.getAction() != null) {
			pushMsg.setAction(message2.getAction().toString());
		}

		// The message's id feeds the expire time, and expireSeconds feeds the notification show
		// time.
		pushMsg.setExpireTime(message2.getId());
		pushMsg.setNofityShowTime(message2.getExpireSeconds());
		if (message2.getUrl() != null)
			pushMsg.setIcon(message2.getUrl().toStringUtf8());
		// The receive time is local wall-clock time; isDuplicate stores it and uses it to find the
		// oldest entry to evict.
		pushMsg.setRecvTime(System.currentTimeMillis());
		pushMsg.setSid(message2.getExtra());
		pushMsg.setNotificationBuilderId(message2.getPriority());
		if (message2.getSignature() != null) {
			pushMsg.setExtraContent(message2.getSignature().toStringUtf8());
		}
		if (message2.getPayload() != null) {
			pushMsg.setCustomAction(message2.getPayload().toStringUtf8());
		}

		return pushMsg;
	}
	
	/**
	 * 处理通知栏的点击消息
	 * @param strMsg PushMessage对象的json字符串
	 * @param appId appId
	 * @param msgId msgId
	 */
	public void onNotificationClick(String strMsg, String appId, String msgId) {
		Intent intent = new Intent("com.iflytek.pushclient.action.notification.CLICK");
		intent.putExtra("message", strMsg);
		intent.putExtra("appId", appId);
		intent.putExtra("msgId", msgId);
		
		// The click is forwarded and an action taken only if the JSON parses into a message and
		// the appId resolves to a package.
		PushMessage msg = PushMessage.parser(strMsg);
		PushLog.logWarn(logTag, "handelNotificationClick | msg = " + strMsg);
		if (msg != null) {
			LogReporter.logClickMessage(context, msg.getMsgId(), msg.getAction(), msg.getRecvTime(), System.currentTimeMillis(), msg.getAppId());
			
			String pkgName = appRegistry.getPackageName(appId);
			if (TextUtils.isEmpty(pkgName)) {
				PushLog.logDebug(logTag, "handelNotificationClick | it cannot find package by appId(" + appId + ")");
			} else {
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.setPackage(pkgName);
				// The click broadcast goes out before any launch, so the app hears of the click
				// even when the action then starts it or opens a page.
				sendBroadcastSafely(context, intent);
				// 广播客户端点击消息
				
				if (StringUtils.equalsIgnoreCase(Message2.ActionType.StartApp.toString(), msg.getAction())) {	 
					// 启动用户的APP
					Utility.launchApp(context, pkgName);
				} else if (StringUtils.equals(Message2.ActionType.OpenWeb.toString(), msg.getAction())) {
					// For OpenWeb and CUSTOM the payload stored as customAction is the target;
					// StartApp is compared ignoring case, the other two exactly.
					Utility.launchUrl(context, msg.getCustomAction());	
				} else if (StringUtils.equals(Message2.ActionType.CUSTOM.toString(), msg.getAction())) {
					Utility.launchCustom(context, msg.getCustomAction());
				} 
			}			
		}			
	}
		
	/**
	 * 处理通知栏的删除消息
	 * @param strMsg PushMessage对象的json字符串
	 * @param appId appId
	 * @param msgId msgId
	 */
	public void onNotificationDelete(String strMsg, String appId, String msgId){
		PushLog.logWarn(logTag, "handelNotificationDelete | strMsg = " + strMsg);
		
		// Without a msgId or message JSON the deletion is not reported.
		if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(strMsg)) {
			return;
		}
		
		// 获取消息中的接收时间
		PushMessage msg = PushMessage.parser(strMsg);
		if(msg != null){
			long recvTime = msg.getRecvTime();
			long actTime = System.currentTimeMillis();
			
			PushLog.logWarn(logTag, "handelNotificationDelete | recvTime = " + recvTime + ", actTime = " + actTime);
			
			// A swipe-away is logged through the click reporter with "Clear" as the action,
			// together with receive and action times.
			LogReporter.logClickMessage(context, msg.getMsgId(), "Clear", recvTime, actTime, msg.getAppId());	
		}
	}
	
	/**
	 * Returns the appId registered for this host package, or an empty string when this package has
	 * no client entry.
	 */
	private String getLocalAppId() {
		String appId = "";
		
		ClientItem item = appRegistry.findClient(context.getPackageName());
		if (item != null)
			appId = item.getAppid();
		
		return appId;
	}
	
	/**
	 * 判断一个消息是否重复
	 * @param pMessage PushMessage类型的消息
	 * @return boolean 如果是重复消息，返回true，否则返回false
	 */
	private boolean isDuplicate(PushMessage pMessage) {
		// Keeps up to five recent message ids with their receive times as a JSON object in
		// settings under recent_msgs; it returns true only if the id is already present.
		boolean retFlag = false;
		int MAX_NUM = 5;
		JSONObject json;
		// The class lock makes the read, change and write of the stored list one step for every
		// caller of this method in the process.
		synchronized (MessageDispatcher.class) {
			PushSettings ps = PushSettings.getInstance(context);
			String strMsgs = ps.readStringWithFallback("com.iflytek.pushclient.recent_msgs");
			// With no stored list, the first message starts a new one and is never a duplicate.
			if (TextUtils.isEmpty(strMsgs)) {
				json = new JSONObject();
				try {
					json.put(pMessage.getMsgId(), pMessage.getRecvTime());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ps.setStringAsync("com.iflytek.pushclient.recent_msgs", json.toString());
				// Returns straight away, so the new one-entry list is saved by this branch alone.
				return false;
			} else {
				json = null;
				try {
					json = new JSONObject(strMsgs);
					if (json.has(pMessage.getMsgId())) {
						retFlag = true;
					} else {
						// Below five entries the id is simply added; a stored list of three grows
						// to four.
						if (json.length() < MAX_NUM) {
							json.put(pMessage.getMsgId(), pMessage.getRecvTime());		
						} else {
							// At five entries the id with the smallest receive time is evicted:
							// with times 10, 20, 30, 40 and 50, a new message at 60 replaces the
							// entry at 10.
							long minTime = Long.MAX_VALUE;
							long thisTime;
							String deleteKey = "";
							Iterator<String> it = json.keys();
							while (it.hasNext()) {
								String key = it.next();
								thisTime = json.optLong(key);
								if (thisTime < minTime) {
									minTime = thisTime;
									deleteKey = key;
								}
							}
							// A parse error on the stored JSON skips the save and reports the
							// message as not a duplicate.
							json.remove(deleteKey);
							json.put(pMessage.getMsgId(), pMessage.getRecvTime());
						}
						ps.setStringAsync("com.iflytek.pushclient.recent_msgs", json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return retFlag;
	}
	
	/**
	 * 处理通知消息
	 * @param context 上下文
	 * @param message 收到的PushMessage对象
	 * @param appId 客户端appId
	 * @param pkgName 客户端包名
	 */
	private void handleNotifyMessage(Context context,PushMessage message,String appId,String pkgName){
		PushLog.logWarn(logTag, "handleNotifyMessage | msg = " + message.toJson());
		
        ClientItem clientItem = null;
		
		// Notifications for an appId with no registered client are dropped here without showing or
		// caching.
		clientItem = appRegistry.getClient(appId);
        if (clientItem == null) {
			return;
		}
		
	    Calendar calendar = Calendar.getInstance();
		// Push-time sets are keyed by the day-of-week number as a string and checked against
		// milliseconds since midnight.
		long millisOfDay = DateUtils.millisOfDay(calendar);
		int dayOfWeek = DateUtils.dayOfWeek(calendar);
		
		HashMap<String, PushTimeSet> pushTimeSets = clientItem.getPushTimeSetMap();
		if (pushTimeSets == null) {
			dispatchNotifyMessage(context,message,appId,pkgName);	
		} else {
			PushTimeSet pushTimeSet = null;
			pushTimeSet = pushTimeSets.get(dayOfWeek + "");
			// A message is shown when today has no push-time set or now falls inside it; otherwise
			// it is held for later.
			if (pushTimeSet == null || pushTimeSet.isPushTime(millisOfDay)) {
				dispatchNotifyMessage(context,message,appId,pkgName);				
			} else {
				int msgNum = clientItem.getMsgCacheNum();
				List<CachedMessage> cachedMessages = pushDatabase.query(
						"t_cachedmsg"
						, null
						, "appId = ?"
						, new String[]{appId}
						, null
						, null
						, ""
						, CachedMessage.class);
				
				// A cache limit of -1 means no limit; with a limit of 3 and 3 rows already stored
				// for this appId, the new message is discarded.
				if (msgNum == -1 || (cachedMessages == null ? 0 : cachedMessages.size()) < msgNum) {
					List<CachedMessage> list = new ArrayList<CachedMessage>();
					list.add(new CachedMessage(message));
					long ret = pushDatabase.insertAll("t_cachedmsg", list);
					if (ret > 0L) {
						PushLog.logWarn(logTag, "handleNotifyMessage | message saved to database.");
					}
				} else {
					// Alarms are reconfigured whether the message was stored or discarded, so the
					// next push window can flush the cache.
					PushLog.logWarn(logTag, "handleNotifyMessage | message discarded.");
				}
					
				// reset alarms
				PushTimeAlarmManager.getInstance(context.getApplicationContext()).configureAll();
			}
		}		
	}
	
	/**
	 * 发送该APP的缓存消息
	 * @param pkgName 客户端包名
	 * @param appId 客户端appId
	 */
	public void dispatchCachedMessages(String pkgName, String appId) {
		PushLog.logWarn(logTag, "distpatchCachedMessage | pkgName = " + pkgName + ", appId = " + appId);
		
		// Reads every cached row for this appId in the stored order.
		List<CachedMessage> cachedMessages = pushDatabase.query(
				"t_cachedmsg"
				, null
				, "appId = ?"
				, new String[]{appId}
				, null
				, null
				, ""
				, CachedMessage.class);
		
        // A null query result leaves the table and alarms untouched.
        if (cachedMessages == null) 
        	return;
        
        // Cached rows are shown only while the appId still has a registered client, each through
        // the same path as a live notification.
        ClientItem clientItem = appRegistry.getClient(appId);
        if (clientItem != null) {
	        for (CachedMessage cachedMessage : cachedMessages) {
	        	dispatchNotifyMessage(context, cachedMessage, appId, pkgName);
	        }
        }
        
        // Every cached row for the appId is deleted after the loop, whether or not a client was
        // found to show them.
        pushDatabase.delete("t_cachedmsg"
        		, "appid = ?"
        		, new String[]{appId});
        
        // The alarms are re-armed after the flush so that they reflect the emptied cache.
        PushTimeAlarmManager.getInstance(context.getApplicationContext()).configureAll();
      }
}

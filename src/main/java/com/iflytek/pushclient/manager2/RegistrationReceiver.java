/*
 * Handles registration broadcasts. Method broadcasts are forwarded to PushService with all their
 * extras, and removal of a package registered as a push client sends an unbind request to
 * PushService. Bind-sync broadcasts either rebroadcast a bind for this app or store a notification
 * builder. Failures while starting services or reading builders are logged rather than thrown.
 */
package com.iflytek.pushclient.manager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.internal.item.ClientItem;
import com.iflytek.pushclient.manager.ClientManager;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.notification.NotificationBuilderManager;
import com.iflytek.pushclient.notification.PushNotificationBuilder;

/**
 * 注册相关Action
 * 
 */

public class RegistrationReceiver extends BroadcastReceiver {

	private final String tag = "RegistrationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == context || null == intent) {
			return;
		}
		// 截取广播
		String action = intent.getAction();
		// 输出日志
		PushLog.logWarn(tag, "onReceive | action = " + action);
		// 若方法是METHOD类型
		if (PushConstants.ACTION_METHOD.equals(action)) {

			// 启动PushService的intent
			Intent serviceIntent = new Intent(context, PushService.class);
			// 把广播的extras数据包全部放入serviceIntent
			serviceIntent.putExtras(intent.getExtras());
			// Copying the extras carries the method and its arguments, so PushService sees the
			// same data the broadcast held.
			try {
				// 启动数据包PushService,
				PushLog.logDebug(tag, "receive ACTION_METHOD ,start service,& "
						+ intent.getExtras().getString("method"));
				//开启服务
				context.startService(serviceIntent);
			} catch (Exception e) {
				PushLog.logWarnThrowable(tag, "", e);
			}
			// 如果action为删除，
		} else if (PushConstants.ACTION_PACKAGE_REMOVED.equals(action)) {
			// 删除
			handlePackageRemoved(context, intent);
			// 如果该方法是同步绑定
		} else if (PushConstants.ACTION_BIND_SYNC.equals(action)) {
			// 开始同步绑定
			handleBindSync(context, intent);
		}
	}

	private void handlePackageRemoved(Context context, Intent intent) {
		// For a package-removed broadcast the data is a package URI whose scheme-specific part is
		// the package name.
		Uri data = intent.getData();
		// 拿到应用的包名
		String packageName = data.getSchemeSpecificPart();
		// 是否为覆盖安装
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
				false);
		PushLog.logDebug(tag, "onPackageRemoved" + " | packageName: "
				+ packageName + ", replacing: " + replacing);

		// 查找该包名对应的推送应用
		ClientItem client = ClientManager.getInstance(context.getApplicationContext())
				.findClient(packageName);
		// Only a real uninstall of a package that ClientManager knows triggers unbinding; an
		// update (replacing true) or an unknown package is ignored.
		if (!replacing && null != client) {
			// 推送应用已被卸载
			onPushAppRemoved(context, client);
		}
	}

	/**
	 * 和推送APP 关联的APP被卸载，反注册该PUSH APP
	 * 
	 * @param context
	 * @param client
	 */
	private void onPushAppRemoved(Context context, ClientItem client) {
		// do unbind PushService

		Intent intent = new Intent();
		// Shaped like a method broadcast but started on PushService directly, so it does not pass
		// back through onReceive.
		intent.setAction(PushConstants.ACTION_METHOD);
		intent.putExtra(PushConstants.EXTRA_METHOD,
				PushConstants.METHOD_UNBIND);

		intent.putExtra(PushConstants.EXTRA_PACKAGE_NAME, client.getPkgName());
		intent.putExtra(PushConstants.EXTRA_APPID, client.getAppid());
		try {
			intent.setClass(context, PushService.class);
			// 启动intent
			context.startService(intent);
		} catch (Exception e) {
			PushLog.logErrorThrowable(tag, "onPushAppRemoved | error", e);
		}
	}

	private void handleBindSync(Context context, Intent intent) {
		String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
		// The method value is compared with the EXTRA_RELOGIN constant; a relogin re-sends this
		// app's bind request.
		if (PushConstants.EXTRA_RELOGIN.equals(method)) {
			startWork(context);
		} else if (PushConstants.METHOD_SET_NOTIFICATION_BUILDER.equals(method)) {
			handleSetNotificationBuilder(context, intent);
		}
	}

	/**
	 * @param context
	 * @param intent
	 *            接收广播的数据包
	 */
	private void handleSetNotificationBuilder(Context context, Intent intent) {
		try {
			// A payload that is not a PushNotificationBuilder fails this cast and is logged by the
			// catch.
			PushNotificationBuilder builder = (PushNotificationBuilder) intent
					.getSerializableExtra(PushConstants.EXTRA_NOTIFICATION_BUILDER);
			// 获取stringExtra
			String pkgName = intent
					.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
			// 获取builderId
			int builderId = intent.getIntExtra(
					PushConstants.EXTRA_NOTIFICATION_BUILDER_ID, 0);
			// A missing builder is ignored; builder id 0, also the default when the extra is
			// absent, sets the default builder, and any other id sets the builder for that id.
			if (null != builder) {
				// 设置默认的notification builder
				if (builderId == 0) {
					NotificationBuilderManager.setDefaultNotificationBuilder(
							context, builder);
				} else {
					// 为指定的builderId设置notification builder
					NotificationBuilderManager.setNotificationBuilder(context,
							builderId, builder);
				}
			}
		} catch (Exception e) {
			PushLog.logErrorThrowable(tag, "onSetNotificationBuilder error", e);
		}

	}

	private void startWork(Context context) {
		String appId = "";
		// Uses settings already initialized elsewhere when available, otherwise initializes them
		// with this context.
		PushSettings ps = PushSettings.getInstance();
		if (ps == null) {
			ps = PushSettings.getInstance(context);
		}
		// 获取APPID
		appId = ps.getString("appId", "");
		// 设置PushMethod
		try {
			Intent intent = new Intent(PushConstants.ACTION_METHOD);
			intent.putExtra(PushConstants.EXTRA_METHOD,
					PushConstants.METHOD_BIND);
			intent.putExtra(PushConstants.EXTRA_APPID, appId);
			intent.putExtra(PushConstants.EXTRA_PACKAGE_NAME,
					context.getPackageName());
			// add FLAG_INCLUDE_STOPPED_PACKAGES 广播
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			// Sends an ACTION_METHOD broadcast with METHOD_BIND, the action that onReceive
			// forwards to PushService, carrying the stored appId and this app's package name. The
			// stopped-packages flag added above lets it also reach receivers in apps that are in
			// the stopped state.
			context.sendBroadcast(intent);
		} catch (Exception e) {
			PushLog.logErrorThrowable(tag, "startWork", e);
		}
	}
}

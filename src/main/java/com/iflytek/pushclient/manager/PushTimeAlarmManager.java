/*
 * Schedules one alarm per app for the start of that client's push-time window. For each bound
 * client with weekly settings, it picks the next start time: today's if it is still ahead,
 * otherwise tomorrow's, or the next midnight when no setting applies. It then registers or cancels
 * a broadcast alarm for that time. All public entry points go through configurePushTimeAlarms and
 * differ only in the package filter and in whether they set or cancel. The client settings are
 * read fresh from the ClientManager singleton on each call.
 */
package com.iflytek.pushclient.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.pushclient.PushTimeSet;
import com.iflytek.pushclient.internal.item.ClientItem;
import com.iflytek.pushclient.util.DateUtils;
import com.iflytek.pushclient.util.PushLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class PushTimeAlarmManager {
	private Context context;
	private PushTimeAlarmManager(Context context) {
		this.context = context;
	}
	
	private static PushTimeAlarmManager instance;
	/**
	 * Created once without locking; later calls keep the first context.
	 */
	public static PushTimeAlarmManager getInstance(Context context) {
		if (null == instance) {
			instance = new PushTimeAlarmManager(context);
		}
		return instance;
	}
	
	public void configureAll() {
		configurePushTimeAlarms(null, false);
	}
	
	public void configureForPackage(String packageName) {
		configurePushTimeAlarms(packageName, false);
	}
	
	public void configurePushTimeAlarms(String packageName, boolean cancel) {
		Map<String, ClientItem> map = ClientManager.getInstance(context).getClients();
		if (null != map) {
			Collection<ClientItem> clients = null;
			// A null or empty package selects every bound client.
			if (TextUtils.isEmpty(packageName)) {
				clients = map.values();
			} else {
				clients = new ArrayList<ClientItem>();
				// A package that is not a bound client has no item and no alarm.
				if (map.containsKey(packageName)) {
					clients.add(map.get(packageName));
				}
			}
			Calendar curCalc = Calendar.getInstance();
			int today = DateUtils.dayOfWeek(curCalc);
			// Wraps the week: a today of 6 gives a tomorrow of 0.
			int tomorrow = (today + 1) % 7;
			// 当前时间
			long now = DateUtils.millisOfDay(curCalc);
			for (ClientItem client : clients) {
				Map<String, PushTimeSet> pushTimeSetMap = client.getPushTimeSetMap();
				if (null != pushTimeSetMap && pushTimeSetMap.size() != 0) {
					String appId = client.getAppid();
					String pkg = client.getPkgName();
					// 今天的同步时间设置
					PushTimeSet todayPTS = pushTimeSetMap.get("" + today);
					// startTime is assigned inside the condition below, and only when a setting
					// for today exists.
					long startTime = 0;
					// calc starts at the current time and moves one day ahead once today's start
					// has passed. Example: at 10:00 with today's start at 08:00, tomorrow's
					// setting is taken and the date advances; if that setting also starts at
					// 08:00, the alarm lands at 08:00 tomorrow.
					Calendar calc = Calendar.getInstance();
					// 如果今天没有同步设置，则直接到明天
					if (null == todayPTS || now > (startTime = todayPTS.getStartTimeLong())) {
						if (null != todayPTS && todayPTS.isPushTime(now)) {
							// 当前处于今天的推送时间内，以今天0点加开始时间设置同步alarm
							startTime += DateUtils.startOfDay(Calendar.getInstance());
							setAlarm(pkg, appId, startTime, false);
						}
						// 设置明天的同步时间
						todayPTS = pushTimeSetMap.get("" + tomorrow);
						calc.add(Calendar.DATE, 1);
					}
					// With no window, the alarm is set for next midnight. Otherwise the start time
					// is set on the date of the setting taken, today's or tomorrow's.
					if (null == todayPTS) {
						// 没有同步时间设置，则明天零点设置
						calc.set(Calendar.HOUR_OF_DAY, 0);
						calc.set(Calendar.MINUTE, 0);
						calc.set(Calendar.SECOND, 0);
					} else {
						Date timeSet = DateUtils.parseTime(todayPTS.getStartTime());
						calc.set(Calendar.HOUR_OF_DAY, timeSet.getHours());
						calc.set(Calendar.MINUTE, timeSet.getMinutes());
						calc.set(Calendar.SECOND, timeSet.getSeconds());
					}
					long pushTimeAlarm = calc.getTimeInMillis();
					setAlarm(pkg, appId, pushTimeAlarm, cancel);
					PushLog.logWarn("PushTimeAlarmManager", "configPushTimeAlarm | appId = " + appId + ", pkgName = " + pkg
							+ ", pushTimeAlarm = " + pushTimeAlarm + ", cancel = " + cancel);
				}
			}
		}
	}
	
	private void setAlarm(String pkgName, String appId, long pushTimeAlarm, boolean cancel) {
		Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
		intent.putExtra("method", "method_pushtime_alarm");
		intent.putExtra("appId", appId);
		intent.putExtra("pkgName", pkgName);
		// The request code is the hash of appId, so each appId keeps its own PendingIntent, and a
		// cancel builds an identical one that matches the alarm set earlier.
		PendingIntent pi = PendingIntent.getBroadcast(context, appId.hashCode(), intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Plain RTC does not wake a sleeping device; the alarm is delivered when the device next
		// wakes.
		if (!cancel) {
			// 设置同步alarm
			am.set(AlarmManager.RTC, pushTimeAlarm, pi);
		} else {
			// 取消同步alarm
			am.cancel(pi);
		}
	}
	
	public void cancelPushTimeAlarms(String packageName) {
		configurePushTimeAlarms(packageName, true);
	}
}

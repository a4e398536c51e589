/*
 * Gathers static Android helpers for the push client: reading and writing system settings and
 * small text files on external storage, checking whether PushService is running, reading package
 * data and the user serial number, starting apps, URLs or intent URIs, and resolving the app key.
 * Most helpers catch their own exceptions and log them through PushLog, returning null, empty or
 * false instead of throwing.
 */
package com.iflytek.pushclient.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.pushclient.PushManager;
import com.iflytek.pushclient.manager2.PushService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class Utility {

	private static final String TAG = "Utility";

	/**
	 * Compared by exact class name with each running service in isPushServiceRunning.
	 */
	private static final String serviceClassName = PushService.class
			.getName();

	public static String getSystemSetting(final Context context,
			final String key) {

		// A missing context yields "", while a failed lookup below yields null, so callers can get
		// two different empty results.
		if (context == null) {

			PushLog.logTrace(TAG, "getSPString | context == null");

			return "";
		}

		try {

			// Settings.System.getString returns null when the key is absent.
			return android.provider.Settings.System.getString(
					context.getContentResolver(), key);

		} catch (Exception e) {

			PushLog.logError(TAG, "getSPString | " + key + "not found");

			return null;
		}
	}

	
	/**
	 * 获取sd卡中文件内容工具
	 */
	public static String getSdCardString(final Context context,
			final String fileName) {
		String str = null;
		try {

			// The file is <external storage>/xpush/<fileName>.txt; any Throwable from the read
			// leaves str null.
			String dir = Environment.getExternalStorageDirectory() + "/xpush";
			File file = new File(dir, fileName + ".txt");
			str = FileManager.readFile(file);
			PushLog.logWarn(TAG, "getSDCardString str is:" + str);
		} catch (Throwable e) {
			PushLog.logError(TAG, "getSDCardString error");
		}
		return str;
	}
	
	/**
	 * 往sd卡中写入文件内容
	 */
	public static void putSdCardString(final Context context,
			final String fileName, String value) {
		try {

			if (context == null) {
				PushLog.logError(TAG, "context is null");
			} else {
				String dir = Environment.getExternalStorageDirectory() + "/xpush";
				// Writing happens only when createFileInDir returns true; the path matches the one
				// getSdCardString reads.
				if (FileManager.createFileInDir(dir, fileName + ".txt")) {
					File file = new File(dir + File.separator + fileName
							+ ".txt");
					FileManager.writeFile(file, value);
				}

			}

		} catch (Exception e) {
			PushLog.logError(TAG, "putSDCardString error:" + e);
		}
	}
	
	
	public static void putSystemSetting(final Context context,
			final String key, final String value) {

		try {

			if (context == null) {

				PushLog.logTrace(TAG, "putSPString | context is null");

			} else {

				// Writing system settings needs the WRITE_SETTINGS permission; a refusal throws
				// and is only logged.
				android.provider.Settings.System.putString(
						context.getContentResolver(), key, value);
			}

		} catch (Exception e) {

			PushLog.logError(TAG, "putSettingString error:" + e);
		}
	}

	public static boolean isPushServiceRunning(final Context context) {

		if (context == null) {

			return false;
		}

		try {

			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (int i = 0; i < serviceList.size(); i++) {

				if (serviceClassName.equals(serviceList.get(i).service
						.getClassName())) {
					return true;
				}
			}

		} catch (Exception e) {

			PushLog.logErrorThrowable(TAG, "isPushServiceRunning error", e);
		}

		return false;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {

		PackageInfo packageInfo = null;

		if (!StringUtils.isEmpty(packageName)) {

			// Reached only with a non-empty name; a null context here throws outside the try, so
			// callers must pass one.
			PackageManager packageManager = context.getPackageManager();

			try {

				// An unknown package throws NameNotFoundException, which is logged and leaves the
				// result null.
				packageInfo = packageManager.getPackageInfo(packageName, 0);

			} catch (Exception e) {

				PushLog.logErrorThrowable(TAG, "getPackageInfo | error", e);
			}
		}

		return packageInfo;
	}

	public static String getUserSerial(final Context context) {

		String userSerial = null;

		if (context == null) {
			return null;
		}

		Object userManager = context.getSystemService(Context.USER_SERVICE);

		if (userManager == null) {

			PushLog.logError(TAG, "userManager not exsit !!!");

			return null;
		}

		try {

			Class<?> clsProcess = android.os.Process.class;

			// Process.myUserHandle is static, so the receiver passed to invoke is ignored. Both
			// calls go through reflection, and any failure, such as a missing method or a null
			// serial, is caught and leaves null.
			Method methodMyUserHandle = clsProcess.getMethod("myUserHandle", (Class[]) null);

			Object userHandle = methodMyUserHandle.invoke(clsProcess, (Object[]) null);

			Long serialNumber = (Long) userManager
					.getClass()
					.getMethod("getSerialNumberForUser",
							new Class[] { userHandle.getClass() })
					.invoke(userManager, new Object[] { userHandle });

			userSerial = String.valueOf(serialNumber.longValue());

			PushLog.logWarn(TAG, "getUserSerial | userSerial = "
					+ userSerial);

		} catch (Exception e) {

			PushLog.logErrorThrowable(TAG, "", e);
		}

		return userSerial;
	}

	public static void launchApp(Context context, String packageName) {

		if (context == null || TextUtils.isEmpty(packageName)) {

			return;
		}

		try {

			PackageManager packageManager = context.getPackageManager();

			// Returns null for a package with no launcher activity; the exception this causes on
			// the next line is caught and logged.
			Intent intent = packageManager
					.getLaunchIntentForPackage(packageName);

			// NEW_TASK lets startActivity work from a non-Activity context such as a service.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);

		} catch (Exception e) {

			PushLog.logErrorThrowable(TAG, "launchApp error", e);
		}
	}

	public static void launchUrl(Context context, String url) {

		if (context == null || TextUtils.isEmpty(url)) {

			return;
		}

		try {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {

			PushLog.logErrorThrowable(TAG, "launchApp error", e);
		}
	}

	public static void launchCustom(Context context, String action) {

		if (context == null || TextUtils.isEmpty(action)) {

			return;
		}

		try {

			// action is parsed as an intent URI with flags 0; a malformed string throws
			// URISyntaxException, which is logged.
			context.startActivity(android.content.Intent.parseUri(action, 0));

		} catch (Exception e) {

			PushLog.logErrorThrowable(TAG, "launchCustom error", e);
		}
	}

	public static String getAppKey(Context context) {

		String value = "";
		// A non-empty PushManager.APPID takes precedence over the manifest meta-data.
		if (StringUtils.isEmpty(PushManager.APPID)) {

			try {

				ApplicationInfo info = context
						.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);

				if (info != null && info.metaData != null) {

					Object appKey = info.metaData.get("IFLYTEK_APPKEY");

					// A missing meta-data entry makes appKey null, so toString throws; the catch
					// logs it and "" is returned.
					if (!TextUtils.isEmpty(appKey.toString())) {

						// Trims, then strips every single quote: " 'abc' " becomes "'abc'", then
						// "abc".
						value = appKey.toString().trim();

						if (value.contains("'")) {
							value = value.replace("'", "");
						}
					}
				}

				if (TextUtils.isEmpty(value)) {
					PushLog.logError(TAG,
							"Can not find IFLYTEK_APPKEY meta-data from AndroidManifest.xml.");
				}

			} catch (Exception e) {
				PushLog.logErrorThrowable(
						TAG,
						"Can not find IFLYTEK_APPKEY meta-data from AndroidManifest.xml.",
						e);
			}

		} else {

			value = PushManager.APPID;
		}
		return value;
	}
}

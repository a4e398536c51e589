/*
 * Gathers static helpers: reading raw .properties resources, a network check that also shows a
 * toast, soft keyboard control, screen size, lenient number and boolean parsing, date comparison,
 * clipboard copy, a login check and process lookup. Several helpers choose an older or newer
 * platform API by Build.VERSION.SDK_INT. Helpers that take no Context use
 * UIAplication.mAppContext.
 */
package com.iflytek.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iflytek.UIAplication;
import com.iflytek.nationaimovie.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * 系统应用工具类
 * 
 *
 */
public class SystemUtils {

	/**
	 * 读取properties文件中指定键的值
	 * 
	 * @param fileId
	 * @param key
	 * @return 如果不存在将返回空空字符串""
	 */
	public static String readPropertiesValue(int fileId, String key) {

		// Passes an empty default, so a missing key yields ""; an IOException while loading yields
		// null instead.
		return SystemUtils.readPropertiesValue(fileId, key, "");
	}

	/**
	 * 读取properties文件中指定键的值
	 * 
	 * @param fileId
	 * @param key
	 * @param defaultValue
	 * @return 如果不存在，返回默认值
	 */
	public static String readPropertiesValue(int fileId, String key,
			String defaultValue) {
		String prop = null;
		// fileId must name a raw resource; openRawResource throws Resources.NotFoundException for
		// an unknown id, before the try block.
		InputStream is = UIAplication.mAppContext.getResources().openRawResource(fileId);
		Properties pro = new Properties();
		try {
			pro.load(is);
			prop = pro.getProperty(key, defaultValue);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return prop;
	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTranslucent(Activity activity,final ViewGroup view, final int marginTop) {
		// From KitKat on, the status bar is made translucent so content draws beneath it; earlier
		// versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsNetwork(Context context) {
		boolean isNeting = true;
		// Refreshes the receiver's static flag before reading it, so the answer reflects the
		// current state rather than the last broadcast.
		ConnectionChangeReceiver.checkNetState(context);
		if (!ConnectionChangeReceiver.getIsNeting()) {
			isNeting = false;
			// A failed check also shows the network-error toast, so callers get a message for the
			// user as well as false.
			ToastUtils.show(context, R.string.network_error);
		} 
		return isNeting;
	}

	/**
	 * 获取当前android系统版本号
	 * 
	 * @return
	 */
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				// HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
				imm.hideSoftInputFromWindow(
						activity.getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 在view上显示输入法
	 * 
	 * @param view
	 */
	public static void showSoftInput(EditText view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus comes first because showSoftInput acts on the view that holds input focus.
		view.requestFocus();
		inputMethodManager.showSoftInput(view, 0);
	}

	public static void hideSoftInputFromWindow(Activity ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// v only supplies the window token, so any view attached to that window works.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity activity) {
		int width = 0;
		// Display.getSize arrived in HONEYCOMB_MR2 (API 13), so earlier versions use the older
		// getWidth.
		if (getSystemVersion() < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			width = display.getWidth();
		} else {
			Point size = new Point();
			WindowManager wm = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getSize(size);
			// getSize reports the usable area without system decorations such as the navigation
			// bar, not the raw panel size.
			width = size.x;
		}
		return width;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity activity) {
		int height = 0;
		if (getSystemVersion() < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			height = display.getHeight();
		} else {
			Point size = new Point();
			WindowManager wm = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getSize(size);
			height = size.y;
		}
		return height;
	}

	/**
	 * 解析Int型值，避免异常
	 * 
	 * @param number
	 * @return
	 */
	public static int parseIntNoException(String number) {
		int result = 0;
		try {
			// Null, empty or out-of-range text such as "3000000000" returns 0, so a parse error
			// cannot be told apart from a real 0.
			result = Integer.parseInt(number);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 解析Float型值，避免异常
	 * 
	 * @param number
	 * @return
	 */
	public static float parseFloatNoException(String number) {
		float result = 0;
		try {
			// Null or non-numeric text returns 0; Float.parseFloat trims surrounding spaces and
			// also accepts "NaN".
			result = Float.parseFloat(number);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 解析Boolean型值，避免异常，出错时返回默认值
	 * @param isBoolean
	 * @param defaultValue
	 * @return
	 */
	public static boolean parseBooleanNoException(String isBoolean,boolean defaultValue) {
		// Boolean.parseBoolean does not throw and reads anything other than "true" in any case as
		// false, so only "true" or "false" is parsed and other text keeps defaultValue.
		boolean result = defaultValue;
		try {
			if ("true".equalsIgnoreCase(isBoolean) || "false".equalsIgnoreCase(isBoolean)) {
				result = Boolean.parseBoolean(isBoolean);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 
	 * @param dateStr1:yyyy-MM-dd
	 * @param dateStr2:yyyy-MM-dd
	 * @return 1:date1在date2之后；0:相等；-1：date1在date2之前
	 */
	public static int compareTwoDate(String dateStr1, String dateStr2) throws Exception {
		// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls into
		// the next year instead of throwing.
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try
		{
			c1.setTime(sp.parse(dateStr1));
			c2.setTime(sp.parse(dateStr2));
		}
		catch (Exception e)
		{
			throw new Exception("日期格式异常");
		}
		
		// Calendar.compareTo returns exactly -1, 0 or 1. Both sides hold midnight of the parsed
		// day in the default time zone.
		return c1.compareTo(c2);
	}
	/**
	 * 获取手机号
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalPhoneNumber(Context context) {
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = "";
		try {
			// getLine1Number can give null or "" when the SIM does not hold the number. A
			// SecurityException without phone permission is caught and leaves "".
			phoneNumber = phoneMgr.getLine1Number();
		} catch (Exception e) {

		}
		return phoneNumber;
	}

	public static boolean getUserIsLogin() {
		// Login is inferred only from a non-empty "user_info" entry; its content is not checked.
		String userInfo = SharedUtl.getInstance().getString("user_info");
		if (TextUtils.isEmpty(userInfo)) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * 复制到剪切板
	 *
	 * @param mContext
	 * @param txt
	 */
	@SuppressLint("NewApi")
	public static void setCopyTxt(Context mContext, String txt) {
		// Before HONEYCOMB only the text-only android.text.ClipboardManager exists; later versions
		// store a ClipData with no label.
		if (getSystemVersion() < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm11 = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm11.setText(txt);
		} else {
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(ClipData.newPlainText(null, txt));
		}

	}


	/**
	 * 判断APP是否存活
	 * @param mContext
	 * @param packageName
	 * @return
	 */
	public static boolean isAPPALive(Context mContext,String packageName) {
		boolean isAPPRunning = false;
		//获取activity管理者
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		//获取所有正在运行的app进程
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
		//遍历进程
		for (ActivityManager.RunningAppProcessInfo appInfo : appProcessInfoList) {
			//得到当前app进程的名称
			String processName = appInfo.processName;
			//如果进程名与指定包名相同，说明app存活
			if (packageName.equals(processName)) {
				isAPPRunning = true;
				break;
			}
		}
		return isAPPRunning;
	}


}

/*
 * Wraps android.util.Log so that every tag gets a "PushClient_" prefix and most calls are silenced
 * until setDebug(true) sets the shared static flag. Gated calls return Log's result, or 0 when the
 * flag is off; logErrorWithMethod and logErrorThrowable always write.
 */
package com.iflytek.pushclient.util;

import android.text.TextUtils;
import android.util.Log;

public class PushLog {

	protected static boolean sDebugable = false;

	/**
	 * Index 4 is taken as the frame that called a ...WithMethod helper. The offset counts the
	 * frames above it, so calling this from any other depth names a different method.
	 */
	private static String getCallerMethodName() {
		return Thread.currentThread().getStackTrace()[4].getMethodName();
	}

	public static void setDebug(boolean flag) {
		sDebugable = flag;
	}

	public static int logWarn(String tag, String msg) {
		if (sDebugable) {
			return Log.w("PushClient_" + tag, msg);
		}

		return 0;
	}

	public static int logWarnWithMethod(String tag, String msg) {

		if (sDebugable) {
			if (TextUtils.isEmpty(msg)) {
				return Log.w("PushClient_" + tag, getCallerMethodName());
			}

			return Log.w("PushClient_" + tag, getCallerMethodName() + " | "
					+ msg);
		}

		return 0;
	}

	public static int logWarnThrowable(String tag, String msg, Throwable e) {
		if (sDebugable) {
			return Log.w("PushClient_" + tag, msg, e);
		}

		return 0;
	}

	/**
	 * Writes at warning level, like logTrace.
	 */
	public static int logDebug(String tag, String msg) {
		if (sDebugable) {
			return Log.w("PushClient_" + tag, msg);
		}

		return 0;
	}

	public static int logTrace(String tag, String msg) {
		if (sDebugable) {
			return Log.w("PushClient_" + tag, msg);
		}

		return 0;
	}

	public static int logError(String tag, String msg) {
		if (sDebugable) {
			return Log.e("PushClient_" + tag, msg);
		}

		return 0;
	}

	public static int logErrorWithMethod(String tag, String msg) {
		return Log.e("PushClient_" + tag, getCallerMethodName() + " | " + msg);
	}

	public static int logErrorThrowable(String tag, String msg, Throwable e) {
		return Log.e("PushClient_" + tag, msg, e);
	}

}

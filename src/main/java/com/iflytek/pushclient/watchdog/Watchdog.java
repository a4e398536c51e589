/*
 * Starts and checks a native daemon executable in the app's lib directory, passing it the package
 * name, the PushService component, a process tag and the user serial. ensureDaemonRunning lists
 * processes with ps and looks for the daemon's path. It launches the daemon only when no line
 * contains that path. On Android 5.0 and above, startDaemonService returns without launching
 * anything.
 */
package com.iflytek.pushclient.watchdog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.pushclient.manager2.PushService;
import com.iflytek.pushclient.util.IoUtils;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Watchdog {
	private final String TAG = "Watchdog";
	private Context context;
	private String processTag;
	private String extra = "";
	private final String daemonLibName = "libcwatchdog.so";

	public Watchdog(Context context, String processTag) {
		this.context = context;
		this.processTag = processTag;
	}

	private String getProcessTag() {
		return processTag;
	}


	/**
	 * Built from the fixed /data/data layout rather than from any path the platform reports.
	 */
	private String getDaemonPath() {
		return "/data/data/" + context.getPackageName() + "/lib/" + daemonLibName;
	}

	public void startDaemonService() {
		PushLog.logWarn(TAG, "startDaemonService");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PushLog.logWarn(TAG, "startDaemonService | it doesnot support 5.0 or above");
			return;
		}
		final String daemonPath = getDaemonPath();
		File fileDir = context.getFilesDir();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		try {
			// Native daemon arguments: package, service component, process tag, user serial (empty before API 17)
			String cmd[] = new String[5];
			cmd[0] = daemonPath;
			cmd[1] = context.getPackageName();
			cmd[2] = context.getPackageName() + "/" + PushService.class.getName();
			cmd[3] = getProcessTag();
			cmd[4] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Utility.getUserSerial(context) : "";
			// exec returns at once; the started process is not kept or waited on.
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			PushLog.logErrorThrowable(TAG, "createDaemon | error", e);
		}
	}

	public void ensureDaemonRunning() {
		if (!isDaemonRunning()) {
			PushLog.logWarn(TAG, "handleStartDaemon | daemon progress is not exists");
			startDaemonService();
		}
	}

	/**
	 * The first ps line that contains the full daemon path gives true; no match or any exception
	 * gives false.
	 */
	public boolean isDaemonRunning() {
		boolean running = false;
		InputStream is = null;
		BufferedReader br = null;
		Process ps = null;
		try {
			ps = Runtime.getRuntime().exec("ps".trim());
			is = ps.getInputStream();
			if (null == is) {
				return false;
			}
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null) {
				if (!TextUtils.isEmpty(line) && line.contains(getDaemonPath())) {
					running = true;
					break;
				}
			}
		} catch (Exception ex) {
			PushLog.logWarnThrowable(TAG, "isDaemonRunning error", ex);
		} finally {
			// The readers and the ps process are released in finally whether or not a match was
			// found.
			IoUtils.close(br);
			IoUtils.close(is);
			if (null != ps) {
				ps.destroy();
			}
		}
		return running;
	}

}

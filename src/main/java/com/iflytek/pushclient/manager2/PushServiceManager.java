/*
 * Lazily created process-wide singleton that holds a context and the system ActivityManager looked
 * up once at construction.
 */
package com.iflytek.pushclient.manager2;

import android.app.ActivityManager;
import android.content.Context;

public final class PushServiceManager {

	private final String singletonKey = "com.iflytek.pushclient.manager.PushService.singelinstance";

	private Context context;

	private volatile static PushServiceManager instance;

	private android.app.ActivityManager activityManager;

	private PushServiceManager(Context context) {
		this.context = context;
		this.activityManager = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Double-checked locking on the volatile field: only the first caller's context is kept, and
	 * later arguments are ignored.
	 */
	public static PushServiceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PushServiceManager.class) {
				if(instance == null)
					instance = new PushServiceManager(context);
			}
		}
		return instance;
	}

	public void startService(Context mContext, String mFront, String mBack) {

	}

	public void stopService(Context mContext) {

	}

}

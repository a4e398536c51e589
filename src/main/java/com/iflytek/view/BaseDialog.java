package com.iflytek.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

	/**
	 * Null until setCallBack is called.
	 */
	protected DialogCallback callBack;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		// A dialog shown from a service has no activity window to sit on.
		if (!(context instanceof Activity)) {
			// Showing this window type requires the SYSTEM_ALERT_WINDOW permission.
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	public void setCallBack(DialogCallback callBack) {
		this.callBack = callBack;
	}

	public interface DialogCallback {
		void cancel();

		void agree();
	}
}

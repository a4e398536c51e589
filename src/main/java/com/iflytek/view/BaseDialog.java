package com.iflytek.view;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

	protected DialogCallback callBack;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setCallBack(DialogCallback callBack) {
		this.callBack = callBack;
	}

	public interface DialogCallback {
		void cancel();

		void agree();
	}
}

/*
 * Shows short toasts placed 150 px below the top edge of the screen. show takes a string resource
 * id, and ShowText skips null or empty text.
 */
package com.iflytek.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	public static void show(final Context context, final int resId) {
		Toast toast = Toast.makeText(context, context.getText(resId),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 150);
		toast.show();
	}
	
	
	public static void ShowText(final Context context, final String text) {
		if(!TextUtils.isEmpty(text)){
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 150);
			toast.show();
		}
	}
	
	
}

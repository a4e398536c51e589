/*
 * Shows a progress dialog from the view_progress_dialog layout, optionally with a message; each
 * constructor keeps touches outside from closing it.
 */
package com.iflytek.view;

import android.content.Context;
import android.widget.TextView;

import com.iflytek.nationaimovie.R;

public class TourProgressDialog extends BaseDialog
{
	/**
	 * Base handling only cancels a cancelable dialog, so dismiss here closes it on back even when
	 * cancelable is false.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	
	public TourProgressDialog(Context context) {
		this(context, true);
	}
	
	public TourProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.TourProgressDialog);
		this.setContentView(R.layout.view_progress_dialog);
		this.setCancelable(cancelable);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Leaves cancelability at the Dialog default.
	 */
	public TourProgressDialog(Context context,String message)
	{
		super(context, R.style.TourProgressDialog);
		this.setContentView(R.layout.view_progress_dialog);
		this.setCanceledOnTouchOutside(false);
		this.SetMessage(message);
	}
	/**
	 * Finds the view on each call, so it needs the layout set first.
	 */
	public void SetMessage(String message)
	{
		TextView txt = (TextView) this.findViewById(R.id.message);
		txt.setText(message);
	}
	
	
}

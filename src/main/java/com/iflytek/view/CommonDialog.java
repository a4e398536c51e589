/*
 * Shows a notice text in a scrollable view with cancel and OK buttons, and forwards each button
 * tap to the inherited callBack as cancel() or agree().
 */
package com.iflytek.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.nationaimovie.R;

public class CommonDialog extends BaseDialog implements android.view.View.OnClickListener {


	public CommonDialog(Context context,int theme,String notice)
	{
		super(context,theme);
		this.setContentView(R.layout.dialog_layout);
		Button cacel = (Button)findViewById(R.id.dialog_cancel);
		Button ok = (Button)findViewById(R.id.dialog_ok);
		TextView notice_tv = (TextView)findViewById(R.id.dialog_notice);
		// Lets a notice taller than the text view be scrolled inside it.
		notice_tv.setMovementMethod(ScrollingMovementMethod.getInstance());  
		notice_tv.setText(notice);
		cacel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.dialog_cancel:
			callBack.cancel();
			break;
		case R.id.dialog_ok:
			callBack.agree();
			break;
		}
	}
	
}

/*
 * Exercises CommonDialog and TourProgressDialog on an activity. Button clicks reach the
 * DialogCallback, the notice text and progress message are shown, and an activity-hosted dialog
 * keeps an ordinary application window.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.nationaimovie.R;
import com.iflytek.view.BaseDialog;
import com.iflytek.view.CommonDialog;
import com.iflytek.view.TourProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /** The notice dialog's buttons reach its callback; the progress dialog shows its message. */
    @Test
    public void dialogButtonsCallBackAndProgressShowsMessage() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonDialog dialog = new CommonDialog(activity, R.style.Theme_dialog, "定位失败");
        // A StringBuilder is used because the anonymous callback can only reach an effectively
        // final local.
        final StringBuilder calls = new StringBuilder();
        dialog.setCallBack(new BaseDialog.DialogCallback() {
            public void cancel() {
                calls.append("cancel ");
            }

            public void agree() {
                calls.append("agree");
            }
        });
        dialog.show();
        // Because the context is an Activity, BaseDialog leaves the window type alone;
        // LocationTest checks the system alert case from a service.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        assertEquals("定位失败", ((TextView) dialog.findViewById(R.id.dialog_notice)).getText().toString());
        ((Button) dialog.findViewById(R.id.dialog_cancel)).performClick();
        ((Button) dialog.findViewById(R.id.dialog_ok)).performClick();
        // The cancel button was clicked before the ok button, so the callback record reads cancel
        // before agree.
        assertEquals("cancel agree", calls.toString());

        TourProgressDialog progress = new TourProgressDialog(activity, "加载中");
        progress.show();
        assertEquals("加载中", ((TextView) progress.findViewById(R.id.message)).getText().toString());
    }
}

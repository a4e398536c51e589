/*
 * Covers two location paths. GDLocationService's repeating alarm either stores a fix in
 * LocationInfoUtil or posts a LocationEvent. GpsService's timer raises a CommonDialog on a failed
 * fix, and that dialog leads to the app settings page. The test object registers itself on
 * EventBus to count LocationEvent posts in failures.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;

import com.amap.api.location.AMapLocationClient;
import com.iflytek.bean.LocationInfo;
import com.iflytek.event.LocationEvent;
import com.iflytek.location.GDLocationService;
import com.iflytek.nationaimovie.R;
import com.iflytek.utils.GpsService;
import com.iflytek.utils.LocationInfoUtil;
import com.iflytek.view.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Counts LocationEvent posts while this test object is registered on EventBus.
     */
    private int failures;

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        failures++;
    }

    /** The 30-second alarm reaches the receiver, which saves the device's fix, or saves nothing and posts LocationEvent. */
    @Test
    public void locationAlarmSavesFixOrPostsFailure() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(GDLocationService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Creating the service schedules the alarm, and the next scheduled one must repeat every
        // 30000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(30000, alarm.getIntervalMs());
        // Baseline for the final client count check.
        int clients = AMapLocationClient.liveClients();

        // Registered after creation, so events posted while the service is created are not
        // counted.
        EventBus.getDefault().register(this);
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the broadcast, and whatever it posted, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // With no last known location, the first alarm stores nothing and posts exactly one
        // failure.
        assertNull(LocationInfoUtil.getLocationData());
        assertEquals(1, failures);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.82);
        fix.setLongitude(117.22);
        fix.setTime(System.currentTimeMillis());
        // Giving the shadow LocationManager a GPS fix makes the second alarm succeed.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        LocationInfo info = LocationInfoUtil.getLocationData();
        // Coordinates come back as strings, and the failure count stays at 1.
        assertEquals("31.82", info.getGetlatitude());
        assertEquals("117.22", info.getLongitude());
        assertEquals(1, failures);
        // each alarm's location client is released once its fix has come
        assertEquals(clients, AMapLocationClient.liveClients());
        EventBus.getDefault().unregister(this);
    }

    /** A failed fix in GpsService shows the prompt in a system alert window; agreeing opens the app's system settings page. */
    @Test
    public void gpsFailureShowsDialogAndAgreeOpensSettings() throws InterruptedException {
        ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        // The service's Timer fires after a second of real time.
        for (long deadline = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline; ) {
            // Polls every 50 ms for up to 10 s of wall time, idling the main looper so the timer's
            // posted work can show the dialog.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Shown from a service context, BaseDialog switches the window to the system alert type.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        ((Button) dialog.findViewById(R.id.dialog_ok)).performClick();
        // Read from the application shadow, since no activity is involved.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.iflytek.nationaimovie"), settings.getData());
        gps.destroy();
    }

    /** A stopped GpsService asks for no more fixes: past the first tick's time no fix fails and no prompt shows. */
    @Test
    public void stoppedGpsServiceStopsLocating() throws InterruptedException {
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1).destroy();
        // 1.5 s is past the one-second first tick, so a timer still running would have shown a
        // dialog by now.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Handles each refresh broadcast by starting a fresh one-shot MyLocation fix and storing the
 * outcome through LocationInfoUtil. A success saves the city as the address, plus latitude and
 * longitude as strings. A failure clears the saved data with null and posts a LocationEvent on the
 * default EventBus; a success posts no event.
 */
package com.iflytek.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.iflytek.bean.LocationInfo;
import com.iflytek.event.LocationEvent;
import com.iflytek.utils.LocationInfoUtil;
import com.iflytek.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class GDRefreshLocationReciver extends BroadcastReceiver {

    public static final String REFRESH_LOCATION_ACTION = "com.iflytek.location.GDRefreshLocationReciver";
    @Override
    public void onReceive(Context context,
                          Intent intent) {
        LogUtil.getInstance().i("接收到定位通知=GDRefreshLocationReciver");
        // A new MyLocation per broadcast, since each one destroys its client after its single
        // result.
        MyLocation myLocation = new MyLocation(context,callback);
        myLocation.startLocation();
    }
    private ILocationCallback callback = new ILocationCallback() {
        @Override
        public void isLocationComplete(AMapLocation aMapLocation) {
            // A null result saves nothing and posts nothing.
            if(null!=aMapLocation) {

                LogUtil.getInstance().i("定位成功ILocationCallback");
                LocationInfo info = new  LocationInfo();
                info.setAddress(aMapLocation.getCity());
                info.setGetlatitude(""+aMapLocation.getLatitude());
                info.setLongitude(""+aMapLocation.getLongitude());
                LocationInfoUtil.saveLocationData(info);

            }

        }

        @Override
        public void isLocationFailed(int errorCode) {
            LogUtil.getInstance().i("定位失败ILocationCallback");
            LocationInfoUtil.saveLocationData(null);
            EventBus.getDefault().post(new LocationEvent());
        }
    };
}

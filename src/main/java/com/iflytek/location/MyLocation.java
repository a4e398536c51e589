/*
 * Wraps an AMapLocationClient to take a single high-accuracy location fix and report it to an
 * ILocationCallback. The constructor builds and configures the client, startLocation begins the
 * request, and the inner listener routes the result. Error code 0 counts as success and is kept
 * for getLoaction; any other code goes to isLocationFailed. The once-only option gives one result
 * per start.
 */
package com.iflytek.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.iflytek.utils.LogUtil;

/**
 * 高德地图定位
 * 
 */
public class MyLocation {
	private Context mContext;
	private AMap aMap;
	/**
	 * May be null; results are then neither reported nor kept, but the client is still destroyed.
	 */
	private ILocationCallback locationCallback;
	//声明AMapLocationClient类对象
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * The last successful fix; it stays null until one arrives.
	 */
	private AMapLocation currentLocation;
	public MyLocation(Context mContext,ILocationCallback locationCallback) {
		this.mContext = mContext;
		this.aMap = new AMap();
		this.locationCallback = locationCallback;

		this.initLocation();
	}
	
	class AMap implements AMapLocationListener{
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			LogUtil.getInstance().i("高德地图定位信息=Address="+aMapLocation.getAddress()+"CityCode="+aMapLocation.getCityCode()+"Longitude="+aMapLocation.getLongitude()+"Country="+aMapLocation.getCountry()+"ErrorCode="+aMapLocation.getErrorCode()+"Latitude="+aMapLocation.getLatitude());
			if(locationCallback!=null){
				if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
					currentLocation = aMapLocation;
					locationCallback.isLocationComplete(aMapLocation);
				} else {
					locationCallback.isLocationFailed(aMapLocation.getErrorCode());
				}
			}
			// Only one fix is asked for, so the client is released once it has come.
			locationClient.onDestroy();
		}
	}
	
	//初始化定位
	public void initLocation(){
		// Called from the constructor, so startLocation can follow construction directly.
		locationClient = new AMapLocationClient(mContext);
		locationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否只定位一次,默认为false
		locationOption.setOnceLocation(true);

		//设置定位监听
		locationClient.setLocationListener(aMap);
		locationClient.setLocationOption(locationOption);
	}
	
	//开始定位
	public void startLocation(){
		locationClient.startLocation();
	}

	public AMapLocation getLoaction() {
		return  currentLocation;
	}

}

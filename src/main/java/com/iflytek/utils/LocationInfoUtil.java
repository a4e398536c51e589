/*
 * Stores one LocationInfo as fastjson text under the "location_info" key through SharedUtl, and
 * reads it back. Saving null writes "", and getLocationData treats that the same as a missing key
 * and returns null.
 */
package com.iflytek.utils;

import com.alibaba.fastjson.JSON;
import com.iflytek.bean.LocationInfo;

public class LocationInfoUtil {
    /**
     * 保存定位信息
     * @param location
     */
    public static void saveLocationData(LocationInfo location){
        if(location!=null){
            String dataJson = JSON.toJSONString(location);
            LogUtil.getInstance().i("定位成功，保存定位信息="+dataJson);
            SharedUtl.getInstance().saveString("location_info",dataJson);
        }else{
            LogUtil.getInstance().i("定位失败，保存定位信息="+location);
            SharedUtl.getInstance().saveString("location_info","");
        }
    }

    /**
     * 获取定位信息
     */
    public static LocationInfo getLocationData(){
        LocationInfo info = null;
        String dataJson = SharedUtl.getInstance().getString("location_info");
        if(!StringUtil.isEmpty(dataJson)){
            // fastjson maps the stored fields back onto a new LocationInfo, so the saved and read
            // objects are separate instances.
            info =  JSON.parseObject(dataJson,LocationInfo.class);
        }
        LogUtil.getInstance().i("获取share中定位信息"+dataJson);
        return info;
    }

}

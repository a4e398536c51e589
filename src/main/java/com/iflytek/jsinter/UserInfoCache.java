/*
 * Lets page JavaScript save, read and delete one string through SharedUtl; all three calls share
 * the "user_info" key, so a save overwrites the previous value.
 */
package com.iflytek.jsinter;

import android.webkit.JavascriptInterface;

import com.iflytek.utils.SharedUtl;

public class UserInfoCache {

    @JavascriptInterface
    public void saveUserInfo(String userInfo) {
        SharedUtl.getInstance().saveString("user_info",userInfo);
    }

    @JavascriptInterface
    public String getUserInfo() {
        return SharedUtl.getInstance().getString("user_info");
    }

    @JavascriptInterface
    public void clearUserInfoCache() {
        SharedUtl.getInstance().deleteDataByKey("user_info");
    }

}

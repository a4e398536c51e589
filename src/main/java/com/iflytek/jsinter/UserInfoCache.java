package com.iflytek.jsinter;

import android.webkit.JavascriptInterface;

import com.iflytek.utils.SharedUtl;

public class UserInfoCache {

    @JavascriptInterface
    public void saveUserInfo(String paramString) {
        SharedUtl.getInstance().saveString("user_info",paramString);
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

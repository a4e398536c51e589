/*
 * Lets page JavaScript open ZL_WapActivity with a given URL, passed as the "phoneurl" extra and
 * started from the Context given at construction.
 */
package com.iflytek.jsinter;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.iflytek.activity.ZL_WapActivity;

public class PhoneUtil {

    private Context mContext;

    public PhoneUtil(Context contex) {
        mContext = contex;
    }

    @JavascriptInterface
    public void sendPhoneNum(String sendurl) {
        Intent phoneIntent = new Intent(mContext,ZL_WapActivity.class);
        phoneIntent.putExtra("phoneurl",sendurl);
        mContext.startActivity(phoneIntent);
    }


}

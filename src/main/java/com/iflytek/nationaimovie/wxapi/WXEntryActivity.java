/*
 * Empty subclass; all behaviour is inherited from Umeng's WXCallbackActivity.
 */
package com.iflytek.nationaimovie.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

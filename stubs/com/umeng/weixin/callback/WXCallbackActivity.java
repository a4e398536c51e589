// Stand-in for the Umeng WeChat callback screen (com.umeng.weixin.callback), which no registry serves:
// a plain Activity that the app's WXEntryActivity extends.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

// Stands in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (an outside share service; plain
// stand-in): the activity WeChat would call back; there is nothing to receive here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

// Stands in for Umeng share's com.umeng.socialize.sso.UMQQSsoHandler (an outside share service; plain stand-in).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	/**
	 * All three arguments are ignored, while Umeng's handler uses the app id and key to reach QQ.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	@Override
	protected SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QQ;
	}
}

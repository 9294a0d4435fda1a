// Stands in for Umeng share's com.umeng.socialize.weixin.controller.UMWXHandler (an outside share service; plain
// stand-in): WeChat friends, or WeChat moments after setToCircle(true).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean circle;

	/**
	 * The arguments are ignored, while Umeng's handler needs the WeChat app id and secret to
	 * share.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		circle = toCircle;
	}

	@Override
	protected SHARE_MEDIA getPlatform() {
		return circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}

// Stands in for Umeng share's com.umeng.socialize.sso.UMSsoHandler (an outside share service; plain stand-in):
// adding a handler puts its platform on the share panel.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.addPlatform(getPlatform());
	}
}

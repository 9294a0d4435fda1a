// Stands in for Umeng share's com.umeng.socialize.sso.SinaSsoHandler (an outside share service; plain stand-in).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
	@Override
	protected SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SINA;
	}
}

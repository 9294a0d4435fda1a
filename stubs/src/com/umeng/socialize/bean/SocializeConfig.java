// Stands in for Umeng share's com.umeng.socialize.bean.SocializeConfig (an outside share service; plain stand-in):
// which platforms the share panel offers: the default ones plus those whose handlers were added, less those removed.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private static final Set<SHARE_MEDIA> added = new LinkedHashSet<SHARE_MEDIA>();
	private final Set<SHARE_MEDIA> removed = new LinkedHashSet<SHARE_MEDIA>();

	public static synchronized void addPlatform(SHARE_MEDIA platform) {
		added.add(platform);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handler.addToSocialSDK();
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		Set<SHARE_MEDIA> all = new LinkedHashSet<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.DOUBAN));
		synchronized (SocializeConfig.class) {
			all.addAll(added);
		}
		all.removeAll(removed);
		return new ArrayList<SHARE_MEDIA>(all);
	}
}

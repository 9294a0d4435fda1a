// Stands in for Umeng share's com.umeng.socialize.controller.UMSocialService (an outside share service; plain
// stand-in): openShare shows a plain dialog with the share text and the platforms the panel offers.
package com.umeng.socialize.controller;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareText;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	public void setShareMedia(BaseShareContent content) {
		if (content.getShareContent() != null)
			shareText = content.getShareContent();
	}

	/**
	 * forceLogin is ignored and nothing is posted anywhere, while Umeng's openShare opens its
	 * share panel, from which the chosen platform is sent the content.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		List<SHARE_MEDIA> platforms = config.getPlatforms();
		new AlertDialog.Builder(activity).setMessage(shareText + "\n\n" + TextUtils.join("  ", platforms)).show();
	}
}

// Stands in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (an outside share service; plain stand-in):
// the share platforms, with the name the share panel shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only seven platforms are listed here, while Umeng's SHARE_MEDIA has more, such as RENREN,
	 * EMAIL and SMS.
	 */
	SINA("新浪微博"), QZONE("QQ空间"), TENCENT("腾讯微博"), DOUBAN("豆瓣"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}

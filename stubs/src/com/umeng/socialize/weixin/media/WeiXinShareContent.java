// Stands in for Umeng share's com.umeng.socialize.weixin.media.WeiXinShareContent (an outside share service; plain stand-in).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}

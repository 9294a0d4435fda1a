// Stands in for Umeng share's com.umeng.socialize.media.QQShareContent (an outside share service; plain stand-in).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}

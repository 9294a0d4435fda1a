// Stands in for Umeng share's com.umeng.socialize.media.SinaShareContent (an outside share service; plain stand-in).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}

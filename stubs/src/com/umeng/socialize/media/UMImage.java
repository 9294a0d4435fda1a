// Stands in for Umeng share's com.umeng.socialize.media.UMImage (an outside share service; plain stand-in).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	/**
	 * Keeps neither argument, unlike Umeng's UMImage, which holds the image of that resource for
	 * sharing.
	 */
	public UMImage(Context context, int resId) {
	}
}

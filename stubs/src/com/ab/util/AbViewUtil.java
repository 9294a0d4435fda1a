// Stands in for AndBase (com.ab) AbViewUtil: dip to pixels with the context's display density.
package com.ab.util;

import android.content.Context;

public class AbViewUtil {

	public static float dip2px(Context context, float dipValue) {
		return dipValue * context.getResources().getDisplayMetrics().density;
	}
}

/*
 * Decodes a file at full size; a null path returns null before BitmapFactory is called.
 */
package com.renralin.android.app.qinjia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * The decoded file, or null when it is missing or no image.
	 */
	public static Bitmap getBitmap(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}

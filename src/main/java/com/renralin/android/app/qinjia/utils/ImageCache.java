/*
 * A single, lazily created, process-wide LruCache of bitmaps; put ignores a null key or a null
 * bitmap.
 */
package com.renralin.android.app.qinjia.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps in memory by key, up to an eighth of the heap.
 */
public class ImageCache {

	private static ImageCache instance;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts each entry by its byte size, the same unit as the maxMemory budget, so
			// eviction follows actual bitmap memory.
			return value.getByteCount();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}

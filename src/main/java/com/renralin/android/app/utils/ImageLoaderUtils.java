/*
 * Builds Universal Image Loader display options for avatars and general images. Each getter builds
 * a new options object on every call, except getRoundImageOptions, which builds once and then
 * reuses the result.
 */
package com.renralin.android.app.utils;

import com.renralin.android.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtils {

	/**
	 * 获取默认显示图片的代码
	 */
	public static DisplayImageOptions getHeadDefaultOptions() {
		// Shows the default avatar while loading, for an empty URI and on failure, caches in
		// memory and on disk, and rounds corners with radius 8.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(8))
				.build();
	}
	public static DisplayImageOptions getHeadBigOptions() {
		// Same placeholders with radius 10, but with no caching set, so each display loads the
		// image again.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}
	public static DisplayImageOptions getDefaultOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.build();
    }

    /**
     * The default avatar appears only on failure; nothing is shown while loading or for an empty
     * URI.
     */
    public static DisplayImageOptions getHeadDefaultOptionsWithoutDefault() {
        return new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_avatar).cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(8))
                .build();
    }

	/**
	 * Created lazily on first use and not synchronized.
	 */
	private static DisplayImageOptions roundImageOptions;
	public static DisplayImageOptions getRoundImageOptions() {
		if (roundImageOptions == null) {
			roundImageOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(8))
					.cacheInMemory()
					.cacheOnDisc()
					.build();
		}
		return roundImageOptions;
	}
}

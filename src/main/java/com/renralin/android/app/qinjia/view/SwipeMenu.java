/*
 * Holds only the Context given at construction, which getContext hands to whoever fills the menu.
 */
package com.renralin.android.app.qinjia.view;

import android.content.Context;

/**
 * The menu a SwipeMenuCreator fills.
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}

package com.renralin.android.app.adapter;

/**
 * Callback that receives the clicked view's id and the row position.
 */
public interface OnClickListener {
	void OnClickListener(int resId, int position);
}

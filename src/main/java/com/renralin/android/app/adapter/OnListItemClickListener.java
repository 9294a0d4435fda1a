package com.renralin.android.app.adapter;

/**
 * Click callback that receives a row position and the clicked view's id.
 */
public interface OnListItemClickListener {
	void onClick(int position, int viewId);
}

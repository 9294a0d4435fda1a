package com.renralin.android.app.adapter;

/**
 * Callback that receives a row position and an integer type code.
 */
public interface OnClickListener {
	void OnClickListener(int position, int type);
}

package com.renralin.android.app.adapter;

/**
 * Click callback that receives a row position and an integer type code.
 */
public interface OnListItemClickListener {
	void onClick(int position, int type);
}

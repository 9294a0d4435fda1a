/*
 * Callback that receives a SwipeMenu through create.
 */
package com.renralin.android.app.qinjia.view;

/**
 * Provide menu.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}

// Stands in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (library not served by any registry).
// Written from the callers: a frame holding the behind (menu) view and the content view; showing the menu puts
// the behind view on screen and hides the content, showing the content does the reverse. No sliding animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	final FrameLayout behind;
	final FrameLayout content;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		content = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getContentFrame() {
		return content;
	}

	public FrameLayout getBehindFrame() {
		return behind;
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		content.removeAllViews();
		content.addView(view, params);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	public void showContent() {
		content.setVisibility(View.VISIBLE);
		behind.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	// Drawing and touch details of the sliding panel: no effect in this plain form.
	public void setShadowWidth(int width) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffset(int offset) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}
}

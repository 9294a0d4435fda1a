// Stands in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (library not served
// by any registry). Written from the callers: the activity's content and the behind view live in a SlidingMenu frame.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This stub has no check that setBehindContentView was called, while the library's
		// activity throws an IllegalStateException after onCreate when the behind or the content
		// view is missing.
		menu = new SlidingMenu(this);
		super.setContentView(menu);
	}

	@Override
	public void setContentView(int layoutResID) {
		menu.getContentFrame().removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu.getContentFrame());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		menu.setContent(view, params);
	}

	public void setBehindContentView(int layoutResID) {
		menu.setMenu(getLayoutInflater().inflate(layoutResID, menu.getBehindFrame(), false));
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	public void showMenu() {
		menu.showMenu();
	}

	public void showContent() {
		menu.showContent();
	}

	public void toggle() {
		menu.toggle();
	}

	/** Back while the menu shows closes the menu. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

/*
 * Hosts a single list fragment in R.id.content, chosen by a tab name that indexes two parallel
 * arrays. onCreate selects index 0 once, creating the fragment on first use.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renralin.android.app.R;
import com.renralin.android.app.fragment.AskFragment;
import com.lidroid.xutils.ViewUtils;

public class QuestionListActivity extends BaseFragmentActivity {

	private FragmentManager fragmentManager;
	/**
	 * Parallel to clazzs: the name at index i is the fragment tag for the class at index i.
	 */
	private String[] tabNames =  {"平台提问"};
	private Class<?>[] clazzs = new Class<?>[] { 
			AskFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		ViewUtils.inject(this);
		
		fragmentManager = getSupportFragmentManager();
		switchFragment(0);
	}
	
	/**
	 * Hides every fragment already added, then adds the chosen one if missing or re-attaches and
	 * shows it; index must be within tabNames.
	 */
	private void switchFragment(int index) {
		String tabId = tabNames[index];
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (int i=0; i<tabNames.length; i++) {
			String tag = tabNames[i];
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				ft.hide(fragment);
			}
			if (tabId.equalsIgnoreCase(tag)) {
				if (fragment == null) {
					ft.add(R.id.content, newInstanceFragmentByTag(tag), tag);
				} else {
					ft.attach(fragment);
					ft.show(fragment);
				}
			}
		}
		// Committing with state loss allowed avoids an exception if this runs after the activity
		// state was saved.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Matches the tag case-insensitively and passes isTab=false to the new fragment.
	 */
	private Fragment newInstanceFragmentByTag(String tag) {
		for (int i=0; i<tabNames.length; i++) {
			if (tag.equalsIgnoreCase(tabNames[i])) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isTab", false);
				return Fragment.instantiate(this, clazzs[i].getName(), bundle);
			}
		}
		// Reached only for a tag not in tabNames.
		return null;
	}
}

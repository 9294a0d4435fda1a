/*
 * Base for the app's fragments. It supplies the shared ImageLoader, a progress indicator built
 * once per fragment instance on first attach, and a shortcut to start an activity by class.
 */
package com.renralin.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renralin.android.app.utils.ProgressDialogUtils;

public class BaseFragment extends Fragment {

	protected View parentView;
	/**
	 * Created on attach and hidden, since subclasses already load in onActivityCreated.
	 */
	protected View mProgressBar;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The check keeps a re-attached instance from building a second indicator.
		if (mProgressBar == null) {
			mProgressBar = ProgressDialogUtils.createActivityIndicator(activity);
		}
	}

	/**
	 * getActivity() is used as the Intent context, so the fragment must be attached.
	 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}

/*
 * Shows the app's label and version, and the back title closes the screen.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.about_name)
	private TextView nameView;
	@ViewInject(R.id.about_version)
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		initMiddleTitle("关于");
		// The label comes from the manifest through the PackageManager, so it matches the launcher
		// name.
		nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
		versionView.setText("版本 " + Utils.getAppVersion(this));
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		// The base handler still runs after the switch, even when finish was just called.
		super.onClick(v);
	}
}

/*
 * Settings screen whose clicks close it, open the user info or about screens, or log out.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gotye.api.GotyeAPI;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.service.MessageService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置
 * 
 */
public class MySettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		ViewUtils.inject(this);

		initMiddleTitle("设置");
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.user_detail_layout,R.id.user_about_layout,R.id.quit_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.user_detail_layout:
			Intent intent = new Intent(this, UserInfoActivity.class);
			this.startActivity(intent);
			break;
		case R.id.user_about_layout:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			this.startActivity(aboutIntent);
			break;
		// Logging out first clears MessageService's running flag and the stored user info, then
		// sends the quit broadcast, logs out of the Gotye API and closes this screen.
		case R.id.quit_btn:
			MessageService.isRunning = false;
			MyApplication.setUserInfo(null);

			// The broadcast is addressed by action string only, so any registered receiver
			// matching that action gets the extra "action" set to "quit".
			Intent quitIntent = new Intent("com.mydermatologist.android.app.activity.MainActivity");
			quitIntent.putExtra("action", "quit");
			MySettingActivity.this.sendBroadcast(quitIntent);
			
			GotyeAPI.getInstance().logout();

			this.finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
}

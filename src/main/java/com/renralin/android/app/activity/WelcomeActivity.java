/*
 * Splash screen that records the screen size, shows a bundled image and picks the next screen from
 * the stored user. With no user it goes to login at once. Otherwise a two-second timer starts the
 * chat service and calls gotoMainActivity, which routes on the user's isPass value.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.qinjia.service.GotyeAPIService;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

	private int loopNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ViewUtils.inject(this);
		createProgressBar();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is saved into static fields on MyApplication for other screens to read.
		MyApplication.screenHeight = dm.heightPixels;
		MyApplication.screenWidth = dm.widthPixels;

		ImageView welcomeImg = (ImageView) findViewById(R.id.welcome);
		Utils.loadImg(this, welcomeImg, "flash.jpg");

		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		// No timer is created on this path, so onDestroy finds timer null and skips cancelling.
		if (userInfoBean == null) {
			Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's background thread, so starting the service and
					// activity is posted back to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startService(new Intent(WelcomeActivity.this, GotyeAPIService.class));
							gotoMainActivity(0);
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 2 * 1000);
		}

	}

	private Timer timer;

	@Override
	protected void onDestroy() {
		// Cancelling keeps the pending task from launching screens after this activity is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	public void gotoMainActivity(int type) {
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		// isPass 0 opens the authentication form, 2 opens the main screen with the given type, and
		// any other value, such as 1, opens the authentication-result screen.
		boolean bAuth = userInfoBean.isPass != 0;
		boolean bPass = userInfoBean.isPass == 2;
		Intent intent;
		if (bAuth) {
			if (bPass) {
				intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("type", type);
			} else {
				intent = new Intent(WelcomeActivity.this, DoctorAuthResultActivity.class);
			}
		} else {
			intent = new Intent(WelcomeActivity.this, DoctorAuthActivity.class);
		}
		startActivity(intent);
		finish();
	}
}

/*
 * Shows the outcome of a doctor's certification request and lets the user act on it. loadData asks
 * the server for the status using the cached user token. getMessage stores the answer in
 * authStatus and sets the icon, text and button label for 0, 1 or 2. The button then reuses
 * authStatus: 0 reopens the certification form, 1 queries again, and 2 opens the main screen and
 * marks the cached user as passed. Back, whether from the key or the title bar, goes to the login
 * screen rather than the previous one.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class DoctorAuthResultActivity extends BaseActivity implements TaskGet.CallBack {
	@ViewInject(R.id.result_icon)
	private View resultIconView;
	@ViewInject(R.id.result_text)
	private TextView resultTextView;
	@ViewInject(R.id.submit_btn)
	private Button btnView;

	/**
	 * Last status from the server: 0 rejected, 1 under review, 2 approved; it stays 0 until a
	 * successful reply arrives.
	 */
	private int authStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_auth_result);
		ViewUtils.inject(this);

		initMiddleTitle("认证结果");

		createProgressBar();

		loadData();
	}

	private void loadData() {
		// The progress bar doubles as an in-flight flag: a request is sent only while the bar is
		// GONE, so repeated refresh taps do not stack requests.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.clinic.example:8080/api/rest/v1/queryDoctorCertification?token=%s", MyApplication.getUserInfo().token), this).execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backs = true;
		// The back key is consumed (true is returned) and leads to the login screen, finishing
		// this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			backs = super.onKeyDown(keyCode, event);
		}

		return backs;

	}

	@OnClick({ R.id.left_title_layout, R.id.submit_btn })
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.left_title_layout: {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
		case R.id.submit_btn:
			switch (authStatus) {
			case 0: {
				Intent intent = new Intent(this, DoctorAuthActivity.class);
				startActivity(intent);
				break;
			}
			// A pending status just queries again; the in-flight check in loadData ignores taps
			// while a query is running.
			case 1:
				loadData();
				break;
			case 2: {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);

				// Setting the cached user's isPass to 2 records the approval for other screens
				// without another query.
				UserInfoBean userBean = MyApplication.getUserInfo();
				userBean.isPass = 2;
				MyApplication.setUserInfo(userBean);
				break;
			}
			}
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			// A failed result shows the server's message and leaves the views and authStatus
			// unchanged.
			if (ResultUtil.isSuccess(content)) {
				JSONObject obj = new JSONObject(content);

				authStatus = obj.getInt("data");

				resultIconView.setVisibility(View.VISIBLE);
				resultTextView.setVisibility(View.VISIBLE);
				btnView.setVisibility(View.VISIBLE);

				// Any other status value shows the icon, text and button with their layout
				// defaults.
				switch (authStatus) {
				case 0: {
					resultIconView.setBackgroundResource(R.drawable.no);
					resultTextView.setText("提交的医生资料有误，请重新填写资料");
					btnView.setText("重新填写");
					break;
				}
				case 1: {
					resultIconView.setBackgroundResource(R.drawable.wait);
					resultTextView.setText("审核正在进行中，请耐心等待");
					btnView.setText("刷新");
					break;
				}
				case 2: {
					resultIconView.setBackgroundResource(R.drawable.yes);
					resultTextView.setText("您已经审核通过，请开启肤康之旅吧");
					btnView.setText("开始");
					break;
				}
				}
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hidden after success, failure or a parsing exception alike, so that loadData can send
		// again.
		mProgressBar.setVisibility(View.GONE);
	}
}

/*
 * Registration by mobile number, password and SMS code. The get-code button checks the number,
 * enforces a 30-second gap and requests a code; on success it runs WaittingTask to count down on
 * the button label. Register checks all three fields and, on success, returns the phone number and
 * password with RESULT_OK. The progress bar's visibility also serves as the busy flag for both
 * requests.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbStringHttpResponseListener;
import com.renralin.android.app.R;
import com.renralin.android.app.utils.ApiType;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.mobile_input)
	private EditText mobileInput;
	@ViewInject(R.id.password_input)
	private EditText passwordInput;
	@ViewInject(R.id.code_input)
	private EditText codeInput;
	@ViewInject(R.id.getcode_btn)
	private Button getCodeBtn;

	/**
	 * Starts at 0, so the first request always passes the gap check. It is set when the request is
	 * sent, not when it succeeds.
	 */
	private long sendTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		initMiddleTitle("注册");
		createProgressBar();
		mobileInput.setText(getIntent().getStringExtra("mobileInput"));
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.getcode_btn, R.id.register_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.getcode_btn:
			String mobile = mobileInput.getText().toString();
			if (!Utils.isMobileNum(mobile)) {
				Utils.showToast("请输入正确的手机号码");
				return;
			}
			// Uses break rather than return, so the base onClick still runs while a request is
			// busy.
			if (mProgressBar.getVisibility() != View.GONE) {
				break;
			}
			// Example: a request sent at time t and a tap at t+12s gives 12000 < 30000, so the tap
			// is refused.
			if ((System.currentTimeMillis() - sendTime) < 30000) {
				Utils.showToast("请不要频繁发送验证码");
				return;
			}
			sendTime = System.currentTimeMillis();
			mProgressBar.setVisibility(View.VISIBLE);
			mAbHttpUtil.get(String.format(ApiType.GetValidateCodeUrl, mobile, "0"),
					new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								if (ResultUtil.isSuccess(content)) {
									Utils.showToast("发送成功！");
									// The thread-pool executor lets the countdown run alongside
									// other AsyncTasks instead of waiting behind them on the
									// serial executor.
									new WaittingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									Utils.showToast(ResultUtil.getResultMsg(content));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The bar is hidden both here and in onFinish, so it is cleared
							// whichever callback the library delivers.
							mProgressBar.setVisibility(View.GONE);
							super.onSuccess(statusCode, content);
						}

						@Override
						public void onFinish() {
							mProgressBar.setVisibility(View.GONE);
							super.onFinish();
						}
					});
			break;
		case R.id.register_btn:
			if (mProgressBar.getVisibility() != View.GONE) {
				break;
			}
			toRegister();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void toRegister() {
		final String phoneNumber = mobileInput.getText().toString();
		if (!Utils.isMobileNum(phoneNumber)) {
			Utils.showToast("请输入正确的手机号码");
			return;
		}
		final String password = passwordInput.getText().toString();
		// The allowed length is 6 to 16 characters inclusive.
		if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
			Utils.showToast("请输入6~16位密码");
			return;
		}
		String code = codeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			Utils.showToast("请输入收到的验证码");
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		// The password and code are URL-encoded. The phone number has already passed isMobileNum.
		mAbHttpUtil.get(String.format(ApiType.RegisterUrl, phoneNumber, Uri.encode(password), Uri.encode(code)),
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (ResultUtil.isSuccess(content)) {
								Intent data = new Intent();
								data.putExtra("phoneNumber", phoneNumber);
								data.putExtra("password", password);
								setResult(RESULT_OK, data);
								finish();
								Utils.showToast("注册成功！");
							} else {
								Utils.showToast(ResultUtil.getResultMsg(content));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish() {
						mProgressBar.setVisibility(View.GONE);
						super.onFinish();
					}
				});
	}

	/**
	 * Counts down the get-code button label once per second. It does not disable the button;
	 * repeat taps are blocked by the sendTime check.
	 */
	class WaittingTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			getCodeBtn.setText("30秒");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			getCodeBtn.setText("获取验证码");
			super.onPostExecute(aBoolean);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			getCodeBtn.setText(String.format("%s秒", values[0]));
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Runs 30 steps of one second and publishes 29 down to 0. Example: after the first
			// second the label reads "29秒". An interrupted sleep ends the loop early, and
			// onPostExecute then restores the label.
			for (int i = 30; i > 0; i--) {
				try {
					Thread.sleep(1000);
					publishProgress(i - 1);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return true;
		}
	}
}

/*
 * Logs a doctor in with phone number and password, then opens a screen that depends on their
 * verification state. toLogin checks the input, keeps the password and sends a GET whose reply
 * reaches getMessage. getMessage fills in the user bean from the response, stores it in
 * MyApplication and picks the next screen from isPass. The registration and password-reset screens
 * are started for a result: a registration result logs in at once with the returned credentials,
 * and a reset result fills in the phone field.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.qinjia.service.GotyeAPIService;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Function: 登录页面
 */
public class LoginActivity extends BaseActivity implements TaskGet.CallBack{
	/**
	 * The password is kept here between toLogin and getMessage because it is copied into the user
	 * bean once the reply arrives.
	 */
	private String password;
	/**
	 * These request codes let onActivityResult tell which screen returned; only RESULT_OK results
	 * are handled.
	 */
	public static final int REQUEST_REGISTER = 1;
	public static final int REQUEST_PASSWORD_RESET = 2;
	
	@ViewInject(R.id.mobile_input)private EditText mobileInput;
	@ViewInject(R.id.password_input)private EditText passwordInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initMiddleTitle("登录皮大夫医生客户端");
		createProgressBar();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_REGISTER:
				try {
					// If data is null, the exception is caught and printed and no login takes
					// place.
					toLogin(data.getStringExtra("phoneNumber"), data.getStringExtra("password"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REQUEST_PASSWORD_RESET:
				try {
					mobileInput.setText(data.getStringExtra("phoneNumber"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void toLogin(String userName,String password){
		if(TextUtils.isEmpty(userName)){
			Utils.showToast("请输入手机号码");
		}else if(!userName.startsWith("1") || userName.length()!=11){
			Utils.showToast("请输入正确手机号码");
		}else if(TextUtils.isEmpty(password)){
			Utils.showToast("请输入密码");
		}else{
			this.password = password;
			mProgressBar.setVisibility(View.VISIBLE);
			// Only the password goes through Uri.encode, so characters such as & or spaces don't
			// break the query; the phone number is inserted as typed.
			String urlString = String.format("http://www.skinclinic.example:8080/api/rest/v1/login?userName=%s&password=%s&userType=2", userName,Uri.encode(password));
			TaskGet taskGet = new TaskGet(urlString, this);
			taskGet.execute();
		}
	}
	
	protected void startQinJiaService() {
		Intent service = new Intent(this,GotyeAPIService.class);
		startService(service);
	}
	
	@Override
	@OnClick({R.id.left_title,R.id.register_btn,R.id.password_reset_btn,R.id.login_btn})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_title:
				finish();
				break;
			case R.id.register_btn:
				Intent register_intent = new Intent(LoginActivity.this,RegisterActivity.class);
				// Any number already typed is passed on to the registration screen.
				if(mobileInput.getText()!=null){
					register_intent.putExtra("mobileInput", mobileInput.getText().toString());
				}
				startActivityForResult(register_intent, REQUEST_REGISTER);
				break;
			case R.id.password_reset_btn:
				Intent password_reset_intent = new Intent(LoginActivity.this,PasswordResetActivity.class);
				startActivityForResult(password_reset_intent,REQUEST_PASSWORD_RESET);
				break;
			case R.id.login_btn:
				toLogin(mobileInput.getText().toString(),passwordInput.getText().toString());
				break;
			
		}
		super.onClick(v);
	}
	
	@Override
	public void getMessage(String url, String content) {
		try {
			if(ResultUtil.isSuccess(content)){
				ResponseBean.UserLoginResponse userLoginResponse = new Gson().fromJson(content, ResponseBean.UserLoginResponse.class);
				// A success reply with null data leads to no navigation; only the progress bar is
				// hidden.
				if(userLoginResponse.data!=null){
					boolean isAuth = false;
					boolean isAuthSuccess = false;
					UserInfoBean userInfoBean = userLoginResponse.data;
					userInfoBean.token = userLoginResponse.token;
					userInfoBean.diseases = userLoginResponse.diseases;
					userInfoBean.certPhotos = userLoginResponse.certPhotos;
					userInfoBean.password = password;
					Intent intent;
					// isPass decides the route. With 0 it opens DoctorAuthActivity. With 2 it
					// opens MainActivity with type 0 and starts GotyeAPIService. Any other
					// non-zero value, for example 1, opens DoctorAuthResultActivity.
					if(userInfoBean.isPass!=0){
						isAuth = true;
					}
					if(userInfoBean.isPass==2){
						isAuthSuccess = true;
					}
					Utils.showToast("登录成功！");
					// The completed user bean is stored application-wide before the next screen
					// starts.
					MyApplication.setUserInfo(userInfoBean);
					//判断是否认证成功
					if(isAuth){
						if(isAuthSuccess){
							intent = new Intent(LoginActivity.this,MainActivity.class);
							intent.putExtra("type", 0);
							startQinJiaService();
						}else{
							intent = new Intent(LoginActivity.this,DoctorAuthResultActivity.class);
						}
					}else{
						intent = new Intent(LoginActivity.this,DoctorAuthActivity.class);
					}
					startActivity(intent);
					// finish takes the login screen off the back stack, so Back does not return to
					// it.
					finish();
				}
			}else{
				Utils.showToast(ResultUtil.getResultMsg(content));
				mProgressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bar is hidden on every path, including after exceptions.
		mProgressBar.setVisibility(View.GONE);
	}

}

/*
 * Form for refusing an appointment or consultation passed in as "bean". The doctor may pick a
 * doctor to recommend through SearchDoctorActivity, which returns a "bean" in onActivityResult.
 * submit sends the encoded reason and the recommended userId to the refuse endpoint chosen by
 * serviceType. On success it returns the server's updated detail to the caller.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.API;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 拒绝预约/咨询：填写原因，可推荐其他医生
 */
public class RefuseAppointmentActivity extends BaseActivity {
	@ViewInject(R.id.refuse_reason)
	private EditText refuseReasonView;

	@ViewInject(R.id.recommend_doctor_name)
	private TextView recommendDoctorNameView;

	private AppointmentDetailBean mDetailBean;
	/**
	 * Null until a doctor is chosen. While null, an empty string is sent in its place.
	 */
	private DoctorBean rcmdDoctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refuse_appointment);
		ViewUtils.inject(this);
		createProgressBar();
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle(mDetailBean.serviceType == 1 ? "拒绝预约" : "拒绝咨询");
	}

	@OnClick({ R.id.left_title_layout, R.id.recommend_doctor_layout, R.id.submit_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.recommend_doctor_layout:
			Intent intent = new Intent(this, SearchDoctorActivity.class);
			intent.putExtra("isSelect", true);
			// Request code 0 is the only request this screen makes, so onActivityResult does not
			// check it.
			startActivityForResult(intent, 0);
			break;
		case R.id.submit_btn:
			submit();
			break;
		}
		super.onClick(v);
	}

	private void submit() {
		String reason = refuseReasonView.getText().toString().trim();
		// The reason is trimmed first, so whitespace-only input is rejected.
		if (TextUtils.isEmpty(reason)) {
			Utils.showToast("请填写拒绝原因");
			return;
		}
		// A visible progress bar means a request is in flight, so a second tap does nothing.
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format(mDetailBean.serviceType == 1 ? API.RefuseAppointmentUrl : API.RefuseConsultUrl,
				mDetailBean.id, Uri.encode(reason), rcmdDoctor == null ? "" : rcmdDoctor.userId), new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						// The server's updated detail is returned, not the bean that was passed
						// in.
						ResponseBean.AppointmentDetailResponse resp = new Gson().fromJson(content, ResponseBean.AppointmentDetailResponse.class);
						Intent data = new Intent();
						data.putExtra("bean", resp.data);
						// false: the list screen then opens the refused item's completed screen
						data.putExtra("onlyRefresh", false);
						setResult(Activity.RESULT_OK, data);
						finish();
					} else {
						Utils.showToast(ResultUtil.getResultMsg(content));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On failure the screen stays open with the form intact so the doctor can retry.
				mProgressBar.setVisibility(View.GONE);
			}
		}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the picker keeps any earlier choice.
		if (resultCode == RESULT_OK && data != null) {
			rcmdDoctor = (DoctorBean) data.getSerializableExtra("bean");
			if (rcmdDoctor != null) {
				recommendDoctorNameView.setText(String.format("%s %s", rcmdDoctor.name, rcmdDoctor.hospital));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

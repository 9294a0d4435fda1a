/*
 * Lists one user's appointments (serviceType 1, statuses 0 to 4, up to 100 items, no paging). When
 * a tapped row belongs to the current user as doctor or acceptor, it fetches that appointment's
 * detail and opens the screen that matches its status. The list request and the detail request
 * both report to getMessage, which tells them apart by the URL path before "?". Only loadData is
 * gated by the progress bar. onItemClick sends its detail request directly, and getMessage hides
 * the bar after either reply.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.MyPatientAppointmentListAdapter;
import com.renralin.android.app.bean.AppointmentBean;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户预约
 */
public class MyPatientAppointmentListActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private MyPatientAppointmentListAdapter mAdapter;
	/**
	 * Taken from the "userId" extra that MyPatientDetailActivity passes in, and placed into the
	 * list URL.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_appointment_list);
		ViewUtils.inject(this);
		initMiddleTitle("用户预约");
		userId = getIntent().getStringExtra("userId");
		createProgressBar();
		// No pull gestures are allowed, so the list loads only once, from onCreate.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new MyPatientAppointmentListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format(
					"http://www.clinic-api.example:8080/mtp/queryUserApptList.htm?userId=%s&serviceType=1&status=0,1,2,3,4&fromId=0&size=100", userId),
					this).execute();
		}
	}
	
	@Override
	public void getMessage(String url, String content) {
		try {
			Gson gson = new Gson();
			// Cutting at "?" leaves a base such as ".../getAppointmentDetail.htm", and only the
			// detail template begins with that base, so startsWith picks the branch. A URL without
			// "?" gives indexOf -1, substring throws, and the catch only logs.
			String preUrl = url.substring(0, url.indexOf("?"));
			if ("http://www.clinic-api.example:8080/mtp/getAppointmentDetail.htm?apptId=%s".startsWith(preUrl)) {
				ResponseBean.AppointmentDetailResponse response = gson.fromJson(content,
						ResponseBean.AppointmentDetailResponse.class);
				AppointmentDetailBean appointmentDetailBean = response.data;
				Intent intent;
				// The detail status picks the next screen. Needing payment uses
				// startActivityForResult with request code 0, finished and rejected share the
				// completed screen, and any other status opens nothing.
				switch (appointmentDetailBean.status) {
				case Constants.APPOINTMENT_STATUS_NEEDPAY:
					intent = new Intent(this,
							AppointmentPayActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivityForResult(intent, 0);
					break;
				case Constants.APPOINTMENT_STATUS_NEEDCONFIRM:
					intent = new Intent(this,
							AppointmentNeedConfirmActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivity(intent);
					break;
				case Constants.APPOINTMENT_STATUS_READY:
					intent = new Intent(this,
							VisitDoctorActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivity(intent);
					break;
				case Constants.APPOINTMENT_STATUS_FINISHED:
				case Constants.APPOINTMENT_STATUS_REJECTED:
					intent = new Intent(this,
							AppointmentCompletedActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivity(intent);
					break;
				}
			}
			else if ("http://www.clinic-api.example:8080/mtp/queryUserApptList.htm?userId=%s&serviceType=1&status=0,1,2,3,4&fromId=0&size=100".startsWith(preUrl)) {
				ResponseBean.AppointmentListResponse response = new Gson().fromJson(content,
						ResponseBean.AppointmentListResponse.class);
				// Replaces the whole list; there are no further pages to append.
				mAdapter.setList(response.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hides the bar after either kind of reply, including one that failed to parse.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Positions are taken as one greater than the adapter index. An out-of-range position
			// is caught and logged.
			AppointmentBean appointmentBean = mAdapter.getList().get(position - 1);
			// Compares the current user id from MyApplication with the appointment's doctorId and
			// acceptorId. The detail is fetched only on a match; otherwise a toast explains the
			// refusal.
			if (TextUtils.equals(appointmentBean.doctorId,
					MyApplication.getCurrentUserId())
					|| TextUtils.equals(
							appointmentBean.acceptorId,
							MyApplication.getCurrentUserId())) {
				new TaskGet(String.format(
						"http://www.clinic-api.example:8080/mtp/getAppointmentDetail.htm?apptId=%s",
						appointmentBean.id), this).execute();
			}
			else {
				Utils.showToast("您不是被预约的医生，无法进入");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

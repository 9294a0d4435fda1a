/*
 * Builds a two-week appointment calendar for one doctor and lets the user pick a working half-day.
 * loadData fetches the doctor's weekly schedule by doctorId. getMessage stores each slot in map
 * under the week code plus the half-day flag. When none comes back, it fills a default
 * weekday-only schedule from the logged-in user's hospital and branch. It then expands the weekly
 * map into 28 rows, morning and afternoon for each of the next 14 days, and tapping a working slot
 * returns it to the caller with RESULT_OK.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DoctorCalendarListAdapter;
import com.renralin.android.app.bean.DoctorCalendarBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DoctorCalendarActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private DoctorCalendarListAdapter mAdapter;
	private String doctorId;
	/**
	 * Weekly template keyed by week and dayFlag joined as text, so week 3 afternoon is "32";
	 * getMessage reads both halves of each day from it.
	 */
	private HashMap<String, DoctorCalendarBean> map = new HashMap<String, DoctorCalendarBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_calendar);
		ViewUtils.inject(this);

		Intent intent = getIntent();
		doctorId = intent.getStringExtra("doctorId");

		initMiddleTitle("医生时间安排");

		createProgressBar();

		loadData();

		mAdapter = new DoctorCalendarListAdapter(this);
		// DISABLED turns off pulling; the list is filled once, by getMessage.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void loadData() {
		// The progress bar acts as a busy flag: a request is sent only while the bar is GONE.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.clinic.example:8080/mtp/getDoctorCalendar.htm?doctorId=%s", doctorId), this).execute();
		}
	}

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.DoctorCalendarListResponse response = new Gson().fromJson(content, ResponseBean.DoctorCalendarListResponse.class);

			if (response.data != null && response.data.size() != 0) {
				for (int i = 0; i < response.data.size(); i++) {
					DoctorCalendarBean bean = response.data.get(i);
					// Server slots overwrite any entry with the same key, so when a week and half
					// repeat, the last one wins.
					map.put(bean.week + "" + bean.dayFlag, bean);
				}
			} else {
				// default schedule: key is week value followed by day half (1 or 2)
				map.put("11", createCalendar(1, 1, 1));
				map.put("12", createCalendar(1, 2, 1));
				map.put("21", createCalendar(2, 1, 1));
				map.put("22", createCalendar(2, 2, 1));
				map.put("31", createCalendar(3, 1, 1));
				map.put("32", createCalendar(3, 2, 1));
				map.put("41", createCalendar(4, 1, 1));
				map.put("42", createCalendar(4, 2, 1));
				map.put("51", createCalendar(5, 1, 1));
				map.put("52", createCalendar(5, 2, 1));
				// Saturday and Sunday get workFlag 0, so onItemClick will not return their rows.
				map.put("61", createCalendar(6, 1, 0));
				map.put("62", createCalendar(6, 2, 0));
				map.put("71", createCalendar(7, 1, 0));
				map.put("72", createCalendar(7, 2, 0));
			}

			ArrayList<DoctorCalendarBean> list = new ArrayList<DoctorCalendarBean>();

			// Starts from now; the loop adds a day before each use, so the first row is tomorrow
			// and the last is 14 days ahead.
			Calendar mCal = Calendar.getInstance();

			for (int i = 0; i < 14; i++) {
				mCal.add(Calendar.DAY_OF_MONTH, 1);
				// schedule week codes run 1 = Monday ... 7 = Sunday; DAY_OF_WEEK runs 1 = Sunday ... 7 = Saturday
				int week = (mCal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
				// Cloning gives each date its own time and date fields; sharing the template bean
				// would leave every matching weekday with the last date written. Both halves of
				// every week code must be in map, otherwise this throws inside the try and the
				// adapter keeps its previous list.
				DoctorCalendarBean morningBean = map.get(week + "1").clone();
				morningBean.time = mCal.getTimeInMillis();
				// %tF formats the calendar as an ISO year-month-day string, which the afternoon
				// row reuses.
				morningBean.appointmentDate = String.format("%tF", mCal);

				DoctorCalendarBean afternoonBean = map.get(week + "2").clone();
				afternoonBean.time = mCal.getTimeInMillis();
				afternoonBean.appointmentDate = morningBean.appointmentDate;

				list.add(morningBean);
				list.add(afternoonBean);
			}

			mAdapter.setList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mProgressBar.setVisibility(View.GONE);
	}

	private DoctorCalendarBean createCalendar(int week, int dayFlag, int workFlag) {
		// Hospital and branch come from the cached logged-in user, not from the doctor named by
		// doctorId.
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		DoctorCalendarBean doctorCalendarBean = new DoctorCalendarBean();
		doctorCalendarBean.week = week;
		doctorCalendarBean.dayFlag = dayFlag;
		doctorCalendarBean.workFlag = workFlag;
		doctorCalendarBean.hospitalId = userInfoBean.hospitalId;
		doctorCalendarBean.hospitalName = userInfoBean.hospital;
		doctorCalendarBean.branchName = userInfoBean.branch;
		doctorCalendarBean.branchId = userInfoBean.branchId;
		// The bean also stores itself in map, so the caller's put under the same key only repeats
		// it.
		map.put(week + "" + dayFlag, doctorCalendarBean);
		return doctorCalendarBean;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// One is subtracted because the pull-to-refresh list counts its header as position 0.
			DoctorCalendarBean bean = mAdapter.getList().get(position - 1);

			// Only working slots are returned to the caller; taps on days off do nothing.
			if (bean.workFlag == 1) {
				Intent data = new Intent();
				data.putExtra("bean", bean);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

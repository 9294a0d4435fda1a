/*
 * Lists one service type's appointments, taken from the "serviceType" extra (default 1), under
 * three status tabs. selectTab turns tabIndex into a status filter, restyles the tabs and calls
 * loadData. getMessage handles both list and detail responses, telling them apart by the URL
 * before its '?'. Tapping a row fetches its detail, and the detail's status decides the next
 * screen. Results from the pay screen (request 0) and the confirm screen (request 1) remove the
 * row locally. The progress bar's visibility is the shared "request in flight" flag.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.MyPatientAppointmentListAdapter;
import com.renralin.android.app.bean.AppointmentBean;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BaseAppointmentActivity extends BaseActivity implements
		TaskGet.CallBack, AdapterView.OnItemClickListener {

	/** View */
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.tab1)
	public TextView tab1View;
	@ViewInject(R.id.tab2)
	public TextView tab2View;
	@ViewInject(R.id.tab3)
	public TextView tab3View;

	/** Data */
	private int serviceType;
	/**
	 * Comma-separated status codes sent as the list URL's status parameter. Only selectTab sets
	 * this.
	 */
	private String status;

	/** 1-已完成 2-准备就诊 3-待接诊 */
	public int tabIndex = 1;

	private MyPatientAppointmentListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consult);

		// Values 1 and 2 choose which detail screens open. Any other value opens nothing for ready
		// or finished appointments.
		serviceType = getIntent().getIntExtra("serviceType", 1);

		ViewUtils.inject(this);
		// Replaces the indicator made in super.onCreate now that the content view is set.
		createProgressBar();

		mAdapter = new MyPatientAppointmentListAdapter(this);

		mListView.setAdapter(mAdapter);
		// Pull gestures are off, because each load asks for the whole list at once (fromId=0,
		// size=1000).
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mListView.setOnItemClickListener(this);

		// The screen opens on tab 2, whose status filter is "2".
		tabIndex = 2;
		selectTab();
	}

	public void loadData() {
		// Only one list request runs at a time, and calls made while one is out are dropped.
		// getMessage catches a tab change made during that time and reloads.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);

			new TaskGet(String.format("http://www.server.example:8080/mtp/myDoctorAppointmentList.htm?serviceType=%s&status=%s&fromId=0&size=1000",
					serviceType, status), this).execute();
		}
	}

	public void selectTab() {
		int orange = getResources().getColor(R.color.orange);
		int white = getResources().getColor(R.color.white);

		tab1View.setBackgroundResource(R.drawable.shape_pager_label_left);
		tab2View.setBackgroundResource(R.drawable.shape_pager_label);
		tab3View.setBackgroundResource(R.drawable.shape_pager_label_right);

		tab1View.setTextColor(orange);
		tab2View.setTextColor(orange);
		tab3View.setTextColor(orange);

		// Tab 1 filters on "3,4,5", tab 2 on "2" and tab 3 on "1". Any other tabIndex keeps the
		// previous status but still reloads.
		switch (tabIndex) {
		case 1:
			status = "3,4,5";

			tab1View.setBackgroundResource(R.drawable.shape_pager_label_left_selected);
			tab1View.setTextColor(white);
			break;
		case 2:
			status = "2";

			tab2View.setBackgroundResource(R.drawable.shape_pager_label_selected);
			tab2View.setTextColor(white);
			break;
		case 3:
			status = "1";

			tab3View.setBackgroundResource(R.drawable.shape_pager_label_right_selected);
			tab3View.setTextColor(white);
			break;
		default:
			break;
		}

		loadData();
	}

	@Override
	@OnClick({ R.id.tab1, R.id.tab2, R.id.tab3, R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.tab1:
			tabIndex = 1;
			selectTab();
			break;
		case R.id.tab2:
			tabIndex = 2;
			selectTab();
			break;
		case R.id.tab3:
			tabIndex = 3;
			selectTab();
			break;
		default:
			break;
		}
		// BaseActivity.onClick is empty, so this call has no effect beyond the switch.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An exception from a missing result intent or extra is printed and swallowed, and super
		// is still called.
		try {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 0: {
					String id = data.getStringExtra("id");
					// The loop breaks right after the removal, so the iterator never advances over
					// the changed list and throws no ConcurrentModificationException.
					for (AppointmentBean bean : mAdapter.getList()) {
						if (TextUtils.equals(id, bean.id)) {
							mAdapter.getList().remove(bean);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
					break;
				case 1: {
					AppointmentDetailBean detailBean = (AppointmentDetailBean) data
							.getSerializableExtra("bean");
					for (AppointmentBean bean : mAdapter.getList()) {
						if (TextUtils.equals(detailBean.id, bean.id)) {
							mAdapter.getList().remove(bean);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();

					// onlyRefresh defaults to true, so only an explicit false opens the completed
					// screen for this appointment.
					if (!data.getBooleanExtra("onlyRefresh", true)) {
						if (detailBean.serviceType == 1) {
							Intent intent = new Intent(BaseAppointmentActivity.this,
									AppointmentCompletedActivity.class);
							intent.putExtra("bean", detailBean);
							startActivity(intent);
						} else if (detailBean.serviceType == 2) {
							Intent intent = new Intent(BaseAppointmentActivity.this,
									ConsultCompletedActivity.class);
							intent.putExtra("bean", detailBean);
							startActivity(intent);
						}
					}
				}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			Gson gson = new Gson();

			// For example, ".../getAppointmentDetail.htm?apptId=7" becomes
			// ".../getAppointmentDetail.htm", which the detail template starts with. A URL without
			// '?' makes substring throw, and the catch below handles it.
			String preUrl = url.substring(0, url.indexOf("?"));
			if ("http://www.server.example:8080/mtp/getAppointmentDetail.htm?apptId=%s".startsWith(preUrl)) {
				ResponseBean.AppointmentDetailResponse response = gson.fromJson(content,
						ResponseBean.AppointmentDetailResponse.class);
				AppointmentDetailBean appointmentDetailBean = response.data;

				// Payment opens with request code 0 and confirmation with code 1, which match the
				// cases in onActivityResult.
				switch (appointmentDetailBean.status) {
				case Constants.APPOINTMENT_STATUS_NEEDPAY: {
					Intent intent = new Intent(BaseAppointmentActivity.this,
							AppointmentPayActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivityForResult(intent, 0);
				}
					break;
				case Constants.APPOINTMENT_STATUS_NEEDCONFIRM: {
					Intent intent = new Intent(BaseAppointmentActivity.this,
							AppointmentNeedConfirmActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivityForResult(intent, 1);
				}
					break;
				case Constants.APPOINTMENT_STATUS_READY: {
					if (serviceType == 1) {
						Intent intent = new Intent(BaseAppointmentActivity.this,
								VisitDoctorActivity.class);
						intent.putExtra("bean", appointmentDetailBean);
						startActivity(intent);
					} else if (serviceType == 2) {
						Intent intent = new Intent(BaseAppointmentActivity.this,
								ConsultingActivity.class);
						intent.putExtra("bean", appointmentDetailBean);
						startActivity(intent);
					}
				}
					break;
				case Constants.APPOINTMENT_STATUS_FINISHED:
				case Constants.APPOINTMENT_STATUS_REJECTED: {
					if (serviceType == 1) {
						Intent intent = new Intent(BaseAppointmentActivity.this,
								AppointmentCompletedActivity.class);
						intent.putExtra("bean", appointmentDetailBean);
						startActivity(intent);
					} else if (serviceType == 2) {
						Intent intent = new Intent(BaseAppointmentActivity.this,
								ConsultCompletedActivity.class);
						intent.putExtra("bean", appointmentDetailBean);
						startActivity(intent);
					}
				}
					break;
				default:
					break;
				}
			} else if ("http://www.server.example:8080/mtp/myDoctorAppointmentList.htm?serviceType=%s&status=%s&fromId=0&size=1000".startsWith(preUrl)) {
				// A tab chosen while this list was loading sent no request: ask for its list now.
				if (!url.contains("&status=" + status + "&")) {
					mProgressBar.setVisibility(View.GONE);
					loadData();
					// Returning skips the final hide, so the progress bar stays visible for the
					// new request. Example: tab 2 is loading ("&status=2&") and the user taps tab
					// 3 (status "1"). The reply does not contain "&status=1&", so the list
					// reloads.
					return;
				}
				ResponseBean.AppointmentListResponse response = new Gson().fromJson(content,
						ResponseBean.AppointmentListResponse.class);
				// The body is parsed before the success check. On failure the server's message is
				// shown as a toast and the list stays as it was.
				if (ResultUtil.isSuccess(content)) {
					mAdapter.setList(response.data);
					mListView.getRefreshableView().setSelection(0);

					mListView.getRefreshableView().setFooterDividersEnabled(true);

					// The empty-view text depends on serviceType: appointments for 1,
					// consultations otherwise.
					if (mAdapter.getCount() == 0) {
						View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);

						TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);

						if (serviceType == 1) {
							emptyText.setText("没有这一类型的预约");
						} else {
							emptyText.setText("没有这一类型的咨询");
						}

						mListView.setEmptyView(emptyView);
	    			} else {
	    				mListView.setEmptyView(null);
	    			}

					mAdapter.notifyDataSetChanged();
				} else {
					Utils.showToast(ResultUtil.getResultMsg(content));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after every outcome, including a caught exception, which ends the in-flight state
		// so loadData can send again.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {

			// The list's header row is counted in position, so adapter item 0 arrives as position
			// 1. An out-of-range position throws and is caught below.
			AppointmentBean appointmentBean = mAdapter.getList().get(position - 1);

			// This detail request skips the progress-bar guard. Each tap sends its own request,
			// and its reply goes to getMessage.
			new TaskGet(String.format("http://www.server.example:8080/mtp/getAppointmentDetail.htm?apptId=%s", appointmentBean.id), this)
					.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows an appointment that awaits the doctor's confirmation and lets the doctor accept it, refuse
 * it or first pick another date. initView fills the step bar and details from the serialized bean,
 * and shows the date and hospital rows only for service type 1. A calendar result overwrites the
 * bean's date and dayFlag, which the accept request then sends. A successful accept and an OK
 * result from the refuse screen both return RESULT_OK to the caller and close this screen.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.ImageListAdapter;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.DoctorCalendarBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.HorizontalListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppointmentNeedConfirmActivity extends BaseActivity {
	@ViewInject(R.id.appointment_status_step_1)
	private TextView step1View;

	@ViewInject(R.id.appointment_status_step_2)
	private TextView step2View;

	@ViewInject(R.id.appointment_status_step_3)
	private TextView step3View;

	@ViewInject(R.id.appointment_status_step_4)
	private TextView step4View;

	@ViewInject(R.id.appointment_status_step_1_top)
	private View step1TopView;

	@ViewInject(R.id.appointment_status_step_2_top)
	private View step2TopView;

	@ViewInject(R.id.appointment_status_step_3_top)
	private View step3TopView;

	@ViewInject(R.id.appointment_status_step_4_top)
	private View step4TopView;

	@ViewInject(R.id.refuse_btn)
	private Button refuseBtn;
	@ViewInject(R.id.submit_btn)
	private Button submitBtn;

	private ImageLoader mImageLoader;
	@ViewInject(R.id.doctor_avatar)
	private ImageView doctorAvatarView;

	@ViewInject(R.id.doctor_name)
	private TextView doctorNameView;

	@ViewInject(R.id.appointment_date)
	private TextView appointmentDateView;

	@ViewInject(R.id.service_price)
	private TextView servicePriceView;

	@ViewInject(R.id.appointment_description)
	private TextView appointmentDescriptionView;

	@ViewInject(R.id.mListView)
	private HorizontalListView mListView;

	private ImageListAdapter mAdapter;
	/**
	 * Appointment from the "bean" extra; a calendar result changes its appointmentDate and dayFlag
	 * in place, so the accept request carries the chosen date.
	 */
	private AppointmentDetailBean mDetailBean;
	
	@ViewInject(R.id.appointment_date_layout)
	private View appointmentDateLayout;


	@ViewInject(R.id.appointment_date_label)
	private TextView appointmentDateLabelView;

	@ViewInject(R.id.appointment_hospital_label)
	private TextView appointmentHospitalLabelView;

	@ViewInject(R.id.appointment_hospital_value)
	private TextView appointmentHospitalValueView;

	@ViewInject(R.id.appointment_date_value)
	private TextView appointmentDateValueView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_need_confirm);
		ViewUtils.inject(this);
		createProgressBar();
		mImageLoader = ImageLoader.getInstance();
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra(
				"bean");
		mAdapter = new ImageListAdapter(this);
		mListView.setAdapter(mAdapter);
		initMiddleTitle("等待医生确认");
		initView();
	}

	private void initView() {
		try {
			step1View.setText("提交预约单");
			step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
			step1TopView.setBackgroundResource(R.drawable.step_gray_3_triangle);
			step2View.setText("支付");
			step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
			step2TopView.setBackgroundResource(R.drawable.step_gray_2_triangle);
			// Step three, doctor confirmation, is orange; step four is gray and its label depends
			// on the service type.
			step3View.setText("医生确认");
			step3View.setBackgroundResource(R.drawable.step_orange_rectangle);
			step3TopView.setBackgroundResource(R.drawable.step_orange_triangle);
			step4View.setBackgroundResource(R.drawable.step_gray_1_rectange);
			step4TopView.setBackgroundResource(R.drawable.step_gray_1_triangle);
			// Type 1 reveals the date and hospital rows and relabels both buttons; type 2 only
			// renames step four; any other type keeps step four's text from the layout.
			if(mDetailBean.serviceType==1){
				step4View.setText("预约");
				appointmentDateLabelView.setVisibility(View.VISIBLE);
				appointmentDateLayout.setVisibility(View.VISIBLE);
				appointmentHospitalLabelView.setVisibility(View.VISIBLE);
				appointmentHospitalValueView.setVisibility(View.VISIBLE);
				appointmentHospitalValueView.setText(String.format("%s %s",mDetailBean.hospName,mDetailBean.branchName));
				// A dayFlag of 1 gives the morning label; any other value gives the afternoon
				// label.
				appointmentDateValueView.setText(String.format("%s (%s)", mDetailBean.appointmentDate,mDetailBean.dayFlag==1?"上午":"下午"));
				submitBtn.setText("同意预约");
				refuseBtn.setText("不同意预约...");
			}else if(mDetailBean.serviceType==2){
				step4View.setText("咨询");
			}

			mImageLoader.displayImage(mDetailBean.avatar, doctorAvatarView,
					Utils.getDefaultOptionsWithAvatar());
			doctorNameView.setText(mDetailBean.userName);
			// This header shows when the request was created, formatted as month-day hour:minute,
			// not the appointment date itself.
			appointmentDateView.setText(String.format("预约时间：%s",
					AbDateUtil
							.getStringByFormat(mDetailBean.gmtCreateTime,"MM-dd HH:mm")));
			servicePriceView
					.setText(String.format("预约费用：%s元", mDetailBean.servicePrice));
			appointmentDescriptionView.setText(mDetailBean.content);
			// With no images, the horizontal list is removed rather than shown empty.
			if (mDetailBean.images.size() == 0) {
				mListView.setVisibility(View.GONE);
			} else {
				mAdapter.setList(mDetailBean.images);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.left_title_layout, R.id.refuse_btn, R.id.submit_btn ,R.id.appointment_date_layout})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the calendar for the current user as doctorId with request code 1, which
		// onActivityResult reads as a date choice.
		case R.id.appointment_date_layout:
			Intent calendarIntent = new Intent(this,DoctorCalendarActivity.class);
			calendarIntent.putExtra("doctorId", MyApplication.getCurrentUserId());
			startActivityForResult(calendarIntent, 1);
			break;
		case R.id.left_title_layout:
			finish();
			break;
		// The refuse screen gets the bean with request code 0; its OK result is passed up to the
		// caller in onActivityResult.
		case R.id.refuse_btn:
			Intent refuseIntent = new Intent(this, RefuseAppointmentActivity.class);
			refuseIntent.putExtra("bean", mDetailBean);
			startActivityForResult(refuseIntent, 0);
			break;
		case R.id.submit_btn:
			// A visible progress bar means an accept request is running, so repeated taps are
			// ignored until the callback hides it.
			if(mProgressBar.getVisibility()==View.GONE){
				mProgressBar.setVisibility(View.VISIBLE);
				// Accept sends status 2 with the bean's current date, dayFlag, hospital id and
				// branch id, so a date picked in the calendar is used here.
				new TaskGet(String.format("http://www.dermatology-app.example:8080/mtp/setAppointmentStatus.htm?apptId=%s&status=2&appointmentDate=%s&dayFlag=%s&&hospitalId=%s&branchId=%s",
						mDetailBean.id, mDetailBean.appointmentDate,mDetailBean.dayFlag,mDetailBean.hospId,mDetailBean.branchId), new TaskGet.CallBack(){
	
					@Override
					public void getMessage(String url, String content) {
						try {
							// On success the reply's updated bean goes back marked onlyRefresh and
							// this screen closes; otherwise the server's message is shown as a
							// toast.
							if(ResultUtil.isSuccess(content)){
								
								ResponseBean.AppointmentDetailResponse resp = new Gson().fromJson(content, ResponseBean.AppointmentDetailResponse.class);
								Intent data = new Intent();
								data.putExtra("bean", resp.data);
								data.putExtra("onlyRefresh", true);
								setResult(Activity.RESULT_OK,data);
								finish();
							}else{
								Utils.showToast(ResultUtil.getResultMsg(content));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Hidden after both success and failure, which lets the submit button send
						// again.
						mProgressBar.setVisibility(View.GONE);
					}
					
				}).execute();
			}
			break;
		}
		super.onClick(v);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK, such as leaving the calendar without a choice, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				// Refusal is finished: the refuse screen's result data is passed straight to the
				// caller and this screen closes.
				case 0:
					setResult(resultCode, data);
					finish();
					break;
				case 1:
					// Updates both the shown date and the bean, so a later accept sends this date;
					// if the bean extra is missing, the exception is caught and the old date
					// stays.
					DoctorCalendarBean bean = (DoctorCalendarBean) data.getSerializableExtra("bean");
					appointmentDateValueView.setText(String.format("%s (%s)", bean.appointmentDate,bean.dayFlag==1?"上午":"下午"));
					mDetailBean.appointmentDate = bean.appointmentDate;
					mDetailBean.dayFlag = bean.dayFlag;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

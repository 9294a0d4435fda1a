/*
 * Shows the fourth "visit" step of an appointment and lets the doctor mark it finished. onCreate
 * reads an appointment detail and a hasCode flag from the launching Intent, then initUI fills the
 * step strip, doctor info and image strip. The scan button takes one of two paths. With a code, it
 * calls finishAppointment on the Intent's detail. Without one, it opens a scanner whose result
 * onActivityResult looks up on the server before calling finishAppointment. finishAppointment
 * posts status 3 and then forwards to whichever screen matches the status the server reports back,
 * finishing this one.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.ImageListAdapter;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.HorizontalListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

public class VisitDoctorActivity extends BaseActivity {

	@ViewInject(R.id.appointment_status_step_1_top)
	private View step1TopView;
	@ViewInject(R.id.appointment_status_step_2_top)
	private View step2TopView;
	@ViewInject(R.id.appointment_status_step_3_top)
	private View step3TopView;
	@ViewInject(R.id.appointment_status_step_4_top)
	private View step4TopView;
	@ViewInject(R.id.appointment_status_step_1)
	private TextView step1View;
	@ViewInject(R.id.appointment_status_step_2)
	private TextView step2View;
	@ViewInject(R.id.appointment_status_step_3)
	private TextView step3View;
	@ViewInject(R.id.appointment_status_step_4)
	private TextView step4View;

	@ViewInject(R.id.doctor_avatar)
	private ImageView doctorAvatarView;
	@ViewInject(R.id.doctor_name)
	private TextView doctorNameView;
	@ViewInject(R.id.appointment_date)
	private TextView appointmentDateView;
	@ViewInject(R.id.service_price)
	private TextView servicePriceView;
	@ViewInject(R.id.appointment_content)
	private TextView appointmentContentView;
	@ViewInject(R.id.appointment_time)
	private TextView appointmentTimeView;
	@ViewInject(R.id.appointment_address)
	private TextView appointmentAddressView;

	@ViewInject(R.id.scan_btn)
	private Button scanBtn;

	@ViewInject(R.id.mListView)
	private HorizontalListView mListView;
	private ImageListAdapter mAdapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private DisplayImageOptions mOptions;
	/**
	 * Detail passed in under the "bean" extra; initUI and the hasCode path of onClick both read
	 * it.
	 */
	private AppointmentDetailBean mDetailBean;
	/**
	 * Chooses between finishing directly and scanning first; it defaults to false when the extra
	 * is absent.
	 */
	private boolean hasCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_doctor);
		ViewUtils.inject(this);
		initMiddleTitle("就诊");

		// If the extra is missing this is null, and initUI throws at the first detail field, so
		// the catch leaves every view after the step strip unfilled.
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		hasCode = getIntent().getBooleanExtra("hasCode",false);
		mOptions = Utils.getDefaultOptionsWithAvatar();
		mAdapter = new ImageListAdapter(this);
		// The adapter is attached before initUI so that setList there updates a list view that is
		// already showing it.
		mListView.setAdapter(mAdapter);
		initUI();
	}

	private void initUI() {
		try {
			// The first three steps get grey shades numbered 3, 2 and 1, and the fourth is orange,
			// marking it as the current step.
			step1View.setText("提交预约单");
			step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
			step1TopView
					.setBackgroundResource(R.drawable.step_gray_3_triangle);

			step2View.setText("支付");
			step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
			step2TopView
					.setBackgroundResource(R.drawable.step_gray_2_triangle);

			step3View.setText("医生确认");
			step3View.setBackgroundResource(R.drawable.step_gray_1_rectange);
			step3TopView
					.setBackgroundResource(R.drawable.step_gray_1_triangle);

			step4View.setBackgroundResource(R.drawable.step_orange_rectangle);
			step4View.setText("就诊");
			step4TopView
					.setBackgroundResource(R.drawable.step_orange_triangle);


			mImageLoader.displayImage(mDetailBean.doctorAvatar, doctorAvatarView, mOptions);
			doctorNameView.setText(String.format("%s医生", mDetailBean.doctorName));
			appointmentDateView.setText(String.format("预约时间：%s", mDetailBean.appointmentDate));
			servicePriceView.setText(String.format("预约费用：%s元", mDetailBean.servicePrice));
			appointmentContentView.setText(mDetailBean.content);
			// A dayFlag of 1 picks the first half-day label; any other value, such as 0 or 2,
			// picks the second.
			appointmentTimeView.setText(String.format("%s（%s）", mDetailBean.appointmentDate, mDetailBean.dayFlag == 1 ? "上午" : "下午"));
			// Hospital name and branch name are joined with a single space.
			appointmentAddressView.setText(new StringBuilder().append(mDetailBean.hospName).append(" ").append(mDetailBean.branchName).toString());
			
			// Only the button text changes here; the behaviour switch lives in onClick, which
			// tests the same flag.
			if(hasCode){
				scanBtn.setText("预约完成，开始诊疗");
			}

			// An empty image list hides the horizontal strip instead of showing it blank.
			if (mDetailBean.images.size() == 0) {
				mListView.setVisibility(View.GONE);
			} else {
				mAdapter.setList(mDetailBean.images);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// The scanner is expected to return its decoded text under "result".
				String result = data.getStringExtra("result");
				mProgressBar.setVisibility(View.VISIBLE);
				// The scanned text is URL-encoded into the serviceCode query parameter; the
				// checked encoding exception is caught below.
				new TaskGet(String.format("http://www.clinic-service.example:8080/mtp/getAppointmentDetail.htm?serviceCode=%s", URLEncoder.encode(result, "UTF-8")), new TaskGet.CallBack() {
					@Override
					public void getMessage(String url, String content) {
						try {
							if (ResultUtil.isSuccess(content)) {
								Gson gson = new Gson();
								ResponseBean.AppointmentDetailResponse appointmentDetailResponse = gson.fromJson(content, ResponseBean.AppointmentDetailResponse.class);
								AppointmentDetailBean appointmentDetailBean = appointmentDetailResponse.data;
								// The detail fetched from the server is the one finished, not
								// mDetailBean, so the appointment id comes from the scanned code.
								finishAppointment(appointmentDetailBean);
							} else {
								Utils.showToast(ResultUtil.getResultMsg(content));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs on success, on failure and after a parse exception alike, even
						// though finishAppointment's own request may still be pending.
						mProgressBar.setVisibility(View.GONE);
					}
				}).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The superclass is called whether or not the scan succeeded.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * xUtils binds both ids to this method when ViewUtils.inject runs in onCreate.
	 */
	@OnClick({R.id.left_title_layout, R.id.scan_btn})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.scan_btn:
			// With a code, scanning is skipped and the detail from the Intent is finished
			// directly.
			if(hasCode){
				finishAppointment(mDetailBean);
			}else{
				Intent intent = new Intent(VisitDoctorActivity.this, MipcaActivityCapture.class);
				// Request code 0 is never checked; onActivityResult only tests resultCode.
				startActivityForResult(intent, 0);
			}
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Sends status 3 for the given appointment's id and routes on the status in the response. A
	 * failed call shows the server message, and unmatched status or serviceType values leave this
	 * screen open.
	 */
	public void finishAppointment(final AppointmentDetailBean appointmentDetailBean) {
		new TaskGet(String.format("http://www.clinic-service.example:8080/mtp/setAppointmentStatus.htm?apptId=%s&status=3",
				appointmentDetailBean.id), new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						Gson gson = new Gson();
						ResponseBean.AppointmentDetailResponse appointmentDetailResponse = gson.fromJson(content, ResponseBean.AppointmentDetailResponse.class);
						AppointmentDetailBean appointmentDetailBean = appointmentDetailResponse.data;
						// Statuses 0 and 1 go to the payment and doctor-confirmation screens
						// regardless of service type.
						switch (appointmentDetailBean.status) {
							case 0:
								Intent intent = new Intent(VisitDoctorActivity.this, AppointmentPayActivity.class);
								intent.putExtra("bean", appointmentDetailBean);
								startActivity(intent);
								finish();
								break;
							case 1:
								intent = new Intent(VisitDoctorActivity.this, AppointmentNeedConfirmActivity.class);
								intent.putExtra("bean", appointmentDetailBean);
								startActivity(intent);
								finish();
								break;
							case 2:
								// serviceType 1 reopens this same activity with the fresh detail,
								// and 2 opens the consulting screen.
								if (appointmentDetailBean.serviceType == 1) {
									intent = new Intent(VisitDoctorActivity.this, VisitDoctorActivity.class);
									intent.putExtra("bean", appointmentDetailBean);
									startActivity(intent);
									finish();
								} else if (appointmentDetailBean.serviceType == 2) {
									intent = new Intent(VisitDoctorActivity.this, ConsultingActivity.class);
									intent.putExtra("bean", appointmentDetailBean);
									startActivity(intent);
									finish();
								}
								break;
							// Statuses 3 and 4 share one branch and go to the completed screen for
							// the service type.
							case 3:
							case 4:
								if (appointmentDetailBean.serviceType == 1) {
									intent = new Intent(VisitDoctorActivity.this, AppointmentCompletedActivity.class);
									intent.putExtra("bean", appointmentDetailBean);
									startActivity(intent);
									finish();
								} else if (appointmentDetailBean.serviceType == 2) {
									intent = new Intent(VisitDoctorActivity.this, ConsultCompletedActivity.class);
									intent.putExtra("bean", appointmentDetailBean);
									startActivity(intent);
									finish();
								}
								break;
						}
					} else {
						Utils.showToast(ResultUtil.getResultMsg(content));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

}

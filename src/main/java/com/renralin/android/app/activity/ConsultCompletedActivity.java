/*
 * Shows a finished or rejected consultation from the AppointmentDetailBean passed under "bean".
 * initView fills the step bar, the doctor and the request details once, and for rejections it
 * inflates the rejection panel. For other statuses, loadData fetches the appointment's remarks
 * through TaskGet, and getMessage either shows the first remark with its stars or offers the
 * evaluate button. Returning from EvaluateActivity with RESULT_OK fetches again, so a new
 * evaluation replaces the evaluate button with its content.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.RemarkBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConsultCompletedActivity extends BaseActivity implements TaskGet.CallBack {
	@ViewInject(R.id.appointment_status_step_1) private TextView step1View;
	@ViewInject(R.id.appointment_status_step_1_top) private View step1TopView;
	@ViewInject(R.id.appointment_status_step_2) private TextView step2View;
	@ViewInject(R.id.appointment_status_step_2_top) private View step2TopView;
	@ViewInject(R.id.appointment_status_step_3) private TextView step3View;
	@ViewInject(R.id.appointment_status_step_3_top) private View step3TopView;
	@ViewInject(R.id.appointment_status_step_4) private TextView step4View;
	@ViewInject(R.id.appointment_status_step_4_top) private View step4TopView;
	
	/*医生信息*/
	@ViewInject(R.id.doctor_avatar) private ImageView doctorAvatarView;
	@ViewInject(R.id.doctor_name) private TextView doctorNameView;
	
	@ViewInject(R.id.read_evaluate_btn) private Button readEvaluateBtn;
	@ViewInject(R.id.evaluate_btn) private Button evaluateBtn;
	
	/*信息详情*/
	@ViewInject(R.id.appointment_date) private TextView appointmentDateView;
	@ViewInject(R.id.appointment_description) private TextView appointmentDescriptionView;
	@ViewInject(R.id.service_price) private TextView servicePriceView;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/*评价*/
	@ViewInject(R.id.remark_star_layout) private LinearLayout remarkStarLayoutView;
	@ViewInject(R.id.remark_time) private TextView remarkTimeView;
	@ViewInject(R.id.remark_avatar) private ImageView remarkAvatarView;
	@ViewInject(R.id.remark_name) private TextView remarkNameView;
	@ViewInject(R.id.remark_content) private TextView remarkContentView;
	@ViewInject(R.id.remark_content_layout) private View remarkContentLayoutView;
	@ViewInject(R.id.remark_title) private TextView remarkTitleView;
	@ViewInject(R.id.remark_none) private TextView remarkNoneView;
	
	/**
	 * Read once from the intent; onCreate dereferences it directly, so the extra must be present.
	 */
	private AppointmentDetailBean mDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_completed);
		ViewUtils.inject(this);
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle("咨询完成");
		initView();
		// initView hides the remark area of rejected appointments, so no remark request is sent
		// for them.
		if (mDetailBean.status != Constants.APPOINTMENT_STATUS_REJECTED) {
			loadData();
		}
	}
	
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Asks for up to 100 remarks from offset 0 for this appointment; getMessage uses only the
		// first.
		new TaskGet(String.format("http://api.example:8080/mtp/getRemarkList.htm?apptId=%s&fromId=0&size=100", mDetailBean.id), this).execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reloads the remarks; the only screen started here for a result is the
		// evaluate screen, with request code 0.
		if (resultCode == Activity.RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView() {
		try {
			// Steps 1 to 3 are drawn in gray and step 4 in orange, so the last step is always the
			// highlighted one.
			step1View.setText("提交预约单");
			step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
			step1TopView.setBackgroundResource(R.drawable.step_gray_3_triangle);
			
			step2View.setText("支付");
			step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
			step2TopView.setBackgroundResource(R.drawable.step_gray_2_triangle);
			
			step3View.setText("医生确认");
			step3View.setBackgroundResource(R.drawable.step_gray_1_rectange);
			step3TopView.setBackgroundResource(R.drawable.step_gray_1_triangle);
			
			step4View.setBackgroundResource(R.drawable.step_orange_rectangle);
			step4TopView.setBackgroundResource(R.drawable.step_orange_triangle);
			// Only the finished and rejected statuses set the step 4 label; any other status keeps
			// the layout's text.
			if (mDetailBean.status == Constants.APPOINTMENT_STATUS_FINISHED) {
				step4View.setText("咨询完成");
			} else if (mDetailBean.status == Constants.APPOINTMENT_STATUS_REJECTED) {
				step4View.setText("已拒绝");
			}
			
			/*医生信息*/
			mImageLoader.displayImage(mDetailBean.avatar, doctorAvatarView, Utils.getDefaultOptionsWithAvatar());
			doctorNameView.setText(mDetailBean.userName);
			appointmentDateView.setText(String.format("咨询时间：%s", AbDateUtil.getStringByFormat(mDetailBean.gmtCreateTime, "MM-dd HH:mm")));
			servicePriceView.setText(String.format("咨询费用：%s元", mDetailBean.servicePrice));
			appointmentDescriptionView.setText(mDetailBean.content);

			/*拒绝理由*/
			if (mDetailBean.status == Constants.APPOINTMENT_STATUS_REJECTED) {
				ViewStub viewStub = (ViewStub) findViewById(R.id.reject_layout);
				// A ViewStub can be inflated only once. initView runs once per onCreate, and the
				// rejection views looked up below exist only after this call.
				viewStub.inflate();
				findViewById(R.id.reject_title).setVisibility(View.VISIBLE);
				// The remark title and the no-remark text are hidden, so a rejection shows only
				// its reason and the recommendation.
				remarkTitleView.setVisibility(View.GONE);
				remarkNoneView.setVisibility(View.GONE);
				TextView refuseReasonView = (TextView) findViewById(R.id.appointment_refuseReason);
				refuseReasonView.setText(mDetailBean.refuseReason);
				// Without a recommended doctor id, a fixed label is shown. Otherwise the
				// recommendation card is shown, and tapping it opens DoctorDetailActivity with
				// that id under "doctorId".
				if (TextUtils.isEmpty(mDetailBean.rcmdDocId)) {
					TextView recommendViewNone = (TextView) findViewById(R.id.appointment_recommend_none);
					recommendViewNone.setText("未推荐");
					recommendViewNone.setVisibility(View.VISIBLE);
				} else {
					View recommendLayout = findViewById(R.id.appointment_recommend_layout);
					recommendLayout.setVisibility(View.VISIBLE);
					TextView rcmdDocNameView = (TextView) findViewById(R.id.rcmdDocName);
					TextView rcmdHospNameView = (TextView) findViewById(R.id.rcmdHospName);
					ImageView rcmdDocAvatarView = (ImageView) findViewById(R.id.rcmdDocAvatar);
					mImageLoader.displayImage(mDetailBean.rcmdDocAvatar, rcmdDocAvatarView, Utils.getDefaultOptionsWithAvatar());
					rcmdDocNameView.setText(mDetailBean.rcmdDocName);
					rcmdHospNameView.setText(mDetailBean.rcmdHospName);
					recommendLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ConsultCompletedActivity.this, DoctorDetailActivity.class);
							intent.putExtra("doctorId", mDetailBean.rcmdDocId);
							startActivity(intent);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({R.id.left_title_layout, R.id.evaluate_btn, R.id.read_evaluate_btn})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.evaluate_btn:
			Intent evaluateIntent = new Intent(this, EvaluateActivity.class);
			evaluateIntent.putExtra("bean", mDetailBean);
			// Started for a result so that onActivityResult can reload the remarks after an
			// evaluation.
			startActivityForResult(evaluateIntent, 0);
			break;
		case R.id.read_evaluate_btn:
			Intent intent = new Intent(this, ReadConsultActivity.class);
			intent.putExtra("bean", mDetailBean);
			startActivity(intent);
			break;
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(view);
	}
	
	@Override
    public void getMessage(String url, String content) {
		try {
			ResponseBean.RemarkListResponse response = new Gson().fromJson(content, ResponseBean.RemarkListResponse.class);
			// With at least one remark, the first one is shown, the title marks the consultation
			// as evaluated, and only the read button stays.
			if (response.data.size() > 0) {
				remarkTitleView.setText("评价（已评价）");
				remarkNoneView.setVisibility(View.GONE);
				remarkContentLayoutView.setVisibility(View.VISIBLE);
				RemarkBean remarkBean = response.data.get(0);
				mImageLoader.displayImage(remarkBean.avatar, remarkAvatarView, Utils.getDefaultOptionsWithAvatar());
				// An empty or null nickname falls back to a fixed anonymous label.
				remarkNameView.setText(TextUtils.isEmpty(remarkBean.nickName)?"匿名用户":remarkBean.nickName);
				remarkContentView.setText(remarkBean.content);
				remarkTimeView.setText(AbDateUtil.getStringByFormat(remarkBean.gmtCreateTime, "MM-dd HH:mm"));
				// The star row is cleared first so that a reload does not double the stars.
				remarkStarLayoutView.removeAllViewsInLayout();
				// Adds one 15dp star per score point; for example, a score of 4 gives four stars,
				// and a score of 0 or less adds none.
				for (int i = 0; i < remarkBean.score; i++) {
					ImageView imageView = new ImageView(ConsultCompletedActivity.this);
					imageView.setImageResource(R.drawable.star);
					remarkStarLayoutView.addView(imageView, 
							new LinearLayout.LayoutParams(Utils.dip2px(ConsultCompletedActivity.this, 15), Utils.dip2px(ConsultCompletedActivity.this, 15)));
					remarkContentLayoutView.setBackgroundColor(Color.WHITE);
				}
				readEvaluateBtn.setVisibility(View.VISIBLE);
				readEvaluateBtn.setBackgroundResource(R.drawable.selector_orange_round);
				evaluateBtn.setVisibility(View.GONE);
			} else {
				// Without remarks, both the read and the evaluate buttons are offered.
				readEvaluateBtn.setVisibility(View.VISIBLE);
				evaluateBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse or field failure, including a null data list, shows a network error toast;
			// the bar is still hidden below.
			Utils.showToast("网络连接失败,请稍后重试");
		}
		mProgressBar.setVisibility(View.GONE);
	}
}

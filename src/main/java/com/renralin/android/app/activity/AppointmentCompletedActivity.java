/*
 * Shows a finished appointment with its doctor, date, price, description, images and any patient
 * review. onCreate fills the fixed details through initView, then loadData requests the reviews,
 * and the callback getMessage either fills the review section or reveals the evaluate button. An
 * OK result from EvaluateActivity runs loadData again, so a new review replaces the empty state.
 * The progress bar is shown for each request and hidden when its callback ends.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.ImageListAdapter;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.RemarkBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.HorizontalListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppointmentCompletedActivity extends BaseActivity implements
		TaskGet.CallBack {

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

	private ImageLoader mImageLoader;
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

	@ViewInject(R.id.mListView)
	private HorizontalListView mListView;

	private ImageListAdapter mAdapter;

	@ViewInject(R.id.remark_avatar)
	private ImageView remarkAvatarView;

	@ViewInject(R.id.remark_name)
	private TextView remarkNameView;

	@ViewInject(R.id.remark_content)
	private TextView remarkContentView;

	@ViewInject(R.id.remark_time)
	private TextView remarkTimeView;

	@ViewInject(R.id.remark_star_layout)
	private LinearLayout remarkStarLayoutView;

	@ViewInject(R.id.remark_content_layout)
	private View remarkContentLayoutView;

	@ViewInject(R.id.remark_none)
	private TextView remarkNoneView;

	@ViewInject(R.id.remark_title)
	private TextView remarkTitleView;

	@ViewInject(R.id.evaluate_btn)
	private Button evaluateBtn;

	/**
	 * Appointment taken from the "bean" extra; every view and the review request read it, and it
	 * is passed unchanged to EvaluateActivity.
	 */
	private AppointmentDetailBean mDetailBean;

	/**
	 * The evaluate button starts EvaluateActivity with request code 0; the base class still
	 * receives every click after the switch.
	 */
	@OnClick({ R.id.left_title_layout, R.id.evaluate_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_btn:
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("bean", mDetailBean);
			startActivityForResult(intent, 0);
			break;
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}

	/**
	 * The only screen started for a result here is EvaluateActivity, so an OK result means a
	 * review was added and the list is reloaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Views must be injected before the adapter is attached and initView reads them; loadData runs
	 * last because its callback writes to the review views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_completed);
		ViewUtils.inject(this);
		mImageLoader = ImageLoader.getInstance();
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra(
				"bean");
		initMiddleTitle("完成");
		mAdapter = new ImageListAdapter(this);
		mListView.setAdapter(mAdapter);
		initView();
		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format(
				"http://www.dermatology-app.example:8080/mtp/getRemarkList.htm?apptId=%s&fromId=0&size=100",
				mDetailBean.id), this)
				.execute();
	}

	/**
	 * An exception while filling views, such as a null images list, is printed, and the remaining
	 * views keep their layout defaults.
	 */
	private void initView() {
		// Step four, completion, is orange; the three earlier steps use gray shades.
		try {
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
			step4View.setText("完成");
			step4TopView.setBackgroundResource(R.drawable.step_orange_triangle);

			mImageLoader.displayImage(mDetailBean.avatar, doctorAvatarView,
					Utils.getDefaultOptionsWithAvatar());
			doctorNameView.setText(mDetailBean.userName);
			appointmentDateView.setText(String.format("预约时间：%s",
					mDetailBean.appointmentDate));
			servicePriceView
					.setText(String.format("预约费用：%s元", mDetailBean.servicePrice));
			appointmentContentView.setText(mDetailBean.content);
			// A dayFlag of 1 selects the morning suffix; any other value, such as 0 or 2, selects
			// the afternoon suffix.
			appointmentTimeView.setText(String.format("%s（%s）",
					mDetailBean.appointmentDate,
					mDetailBean.dayFlag == 1 ? "上午" : "下午"));
			appointmentAddressView.setText(mDetailBean.hospName + " " + mDetailBean.branchName);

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

	/**
	 * Only the first review in the reply is displayed. Any parse or view error shows the
	 * network-failure toast, and the progress bar is hidden in every case.
	 */
	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.RemarkListResponse resp = new Gson().fromJson(content,
					ResponseBean.RemarkListResponse.class);
			// An empty list leaves the review content hidden and shows the evaluate button
			// instead.
			if(resp.data.size()>0){
				remarkTitleView.setText("评价（已评价）");
				remarkNoneView.setVisibility(View.GONE);
				remarkContentLayoutView.setVisibility(View.VISIBLE);
				RemarkBean bean = resp.data.get(0);
				mImageLoader.displayImage(bean.avatar, remarkAvatarView,
						Utils.getDefaultOptionsWithAvatar());
				remarkNameView
						.setText(TextUtils.isEmpty(bean.nickName) ? "匿名用户"
								: bean.nickName);
				remarkContentView.setText(bean.content);
				remarkTimeView.setText(AbDateUtil.getStringByFormat(
						bean.gmtCreateTime, "MM-dd HH:mm"));
				// Clears stars drawn by an earlier load, so a reload does not append a second row.
				remarkStarLayoutView.removeAllViewsInLayout();
				// Draws one 15dp star per score point, so a score of 4 gives four stars and a
				// score of 0 gives none.
				for (int i = 0; i < bean.score; i++) {
					ImageView star = new ImageView(this);
					star.setImageResource(R.drawable.star);
					remarkStarLayoutView.addView(star, new LinearLayout.LayoutParams(Utils
							.dip2px(this, 15), Utils.dip2px(this, 15)));
					remarkContentLayoutView.setBackgroundColor(Color.WHITE);
				}
			}else{
				evaluateBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast("网络连接失败,请稍后重试");
		}
		mProgressBar.setVisibility(View.GONE);
	}
}

/*
 * Shows an unpaid appointment or consultation passed in as the "bean" extra. It then asks the
 * server for the payment state and updates the status line. Delete asks for confirmation and calls
 * the delete endpoint that matches serviceType. On success it returns the item's id with RESULT_OK
 * so the caller can drop that item.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.PayInfoBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.API;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 待支付的预约/咨询：显示内容与支付状态（由患者支付），医生可删除
 */
public class AppointmentPayActivity extends BaseActivity {
	@ViewInject(R.id.doctor_avatar)
	private ImageView avatarView;

	@ViewInject(R.id.doctor_name)
	private TextView nameView;

	@ViewInject(R.id.appointment_date)
	private TextView appointmentDateView;

	@ViewInject(R.id.service_price)
	private TextView servicePriceView;

	@ViewInject(R.id.appointment_time)
	private TextView appointmentTimeView;

	@ViewInject(R.id.appointment_description)
	private TextView appointmentDescriptionView;

	@ViewInject(R.id.pay_status)
	private TextView payStatusView;

	/**
	 * Read from the intent in onCreate. Every method dereferences it, so the "bean" extra must be
	 * present.
	 */
	private AppointmentDetailBean mDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_pay);
		ViewUtils.inject(this);
		createProgressBar();
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle("等待支付");
		ImageLoader.getInstance().displayImage(mDetailBean.avatar, avatarView, Utils.getDefaultOptionsWithAvatar());
		nameView.setText(mDetailBean.userName);
		// gmtCreateTime is shown as month-day hour:minute.
		appointmentDateView.setText(String.format("提交时间：%s", AbDateUtil.getStringByFormat(mDetailBean.gmtCreateTime, "MM-dd HH:mm")));
		// serviceType 1 is treated as an appointment. Any other value is shown as a consultation,
		// with no time and place row.
		if (mDetailBean.serviceType == 1) {
			servicePriceView.setText(String.format("预约费用：%s元", mDetailBean.servicePrice));
			// dayFlag 1 selects the morning label; any other value shows afternoon.
			appointmentTimeView.setText(String.format("%s（%s） %s %s", mDetailBean.appointmentDate,
					mDetailBean.dayFlag == 1 ? "上午" : "下午", mDetailBean.hospName, mDetailBean.branchName));
		} else {
			servicePriceView.setText(String.format("咨询费用：%s元", mDetailBean.servicePrice));
			appointmentTimeView.setVisibility(View.GONE);
		}
		appointmentDescriptionView.setText(mDetailBean.content);
		// This default stays on screen if the pay query fails, returns no data or cannot be
		// parsed.
		payStatusView.setText("支付状态：等待患者支付");
		loadPayInfo();
	}

	private void loadPayInfo() {
		// Looks up payment by the item's id. payStatus 1 shows the paid label and any other value
		// shows waiting, followed by payAmount.
		new TaskGet(String.format("http://www.dermapp.example:8080/mtp/queryPayInfo.htm?serviceId=%s", mDetailBean.id), new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						PayInfoBean payInfo = new Gson().fromJson(content, ResponseBean.PayInfoResponse.class).data;
						if (payInfo != null) {
							payStatusView.setText(String.format("支付状态：%s（%s元）",
									payInfo.payStatus == 1 ? "已支付" : "等待患者支付", payInfo.payAmount));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

	@OnClick({ R.id.left_title_layout, R.id.delete_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.delete_btn:
			Utils.showBaseDialog(this, "确定要删除吗？", null, null, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			}, "取消", null).show();
			break;
		}
		super.onClick(v);
	}

	private void delete() {
		// The progress bar shows while the request runs and is hidden in the callback on both
		// success and failure.
		mProgressBar.setVisibility(View.VISIBLE);
		// Picks the endpoint with the same serviceType rule used for display, then formats the
		// item id into it.
		new TaskGet(String.format(mDetailBean.serviceType == 1 ? API.DeleteAppointmentUrl : API.DeleteConsultUrl, mDetailBean.id),
				new TaskGet.CallBack() {
					@Override
					public void getMessage(String url, String content) {
						if (ResultUtil.isSuccess(content)) {
							Intent data = new Intent();
							// The caller gets the deleted id back to remove the matching row.
							data.putExtra("id", mDetailBean.id);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else {
							Utils.showToast(ResultUtil.getResultMsg(content));
						}
						mProgressBar.setVisibility(View.GONE);
					}
				}).execute();
	}
}

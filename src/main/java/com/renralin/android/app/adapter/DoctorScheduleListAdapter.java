/*
 * Renders a doctor's weekly schedule, one DoctorCalendarBean per row, with weekday, half-day,
 * hospital, branch and a tappable status cell. Tapping the status flips the bean's workFlag
 * between 1 and 0 in place and calls notifyDataSetChanged, so getView recolors and relabels the
 * row. When the hosting activity is a ScheduleManageActivity, the tap also changes that activity's
 * right title text. The beans in the list are modified directly, so they carry the toggled state
 * back to whoever holds the list.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.activity.ScheduleManageActivity;
import com.renralin.android.app.bean.DoctorCalendarBean;

public class DoctorScheduleListAdapter extends
		ArrayListAdapter<DoctorCalendarBean> {

	/**
	 * Cached from the context so each row's color lookups reuse it.
	 */
	private Resources resource;

	public DoctorScheduleListAdapter(Activity context) {
		super(context);
		resource = mContext.getResources();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final DoctorCalendarBean doctorCalendarBean = mList.get(position);
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.listitem_doctor_schedule, null);
			viewHolder = new ViewHolder();
			viewHolder.week = (TextView) convertView.findViewById(R.id.doctor_calendar_week);
			viewHolder.dayFlag = (TextView) convertView
					.findViewById(R.id.doctor_calendar_dayflag);
			viewHolder.hospital = (TextView) convertView
					.findViewById(R.id.doctor_calendar_hospital);
			viewHolder.branch = (TextView) convertView
					.findViewById(R.id.doctor_calendar_branch);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.doctor_calendar_status);
			viewHolder.layout = convertView
					.findViewById(R.id.doctor_calendar_info_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.hospital.setText(doctorCalendarBean.hospitalName);
		viewHolder.branch.setText(doctorCalendarBean.branchName);
		String weekStr = "";
		// Week values 1 through 7 map to weekday names from Monday to Sunday; any other value
		// leaves the label empty.
		switch (doctorCalendarBean.week) {
		case 1:
			weekStr = "星期一";
			break;
		case 2:
			weekStr = "星期二";
			break;
		case 3:
			weekStr = "星期三";
			break;
		case 4:
			weekStr = "星期四";
			break;
		case 5:
			weekStr = "星期五";
			break;
		case 6:
			weekStr = "星期六";
			break;
		case 7:
			weekStr = "星期日";
			break;
		}
		viewHolder.week.setText(weekStr);
		// dayFlag 1 selects the morning label and every other value the afternoon one; the chosen
		// text is also written back to the bean's dayFlagStr.
		doctorCalendarBean.dayFlagStr = doctorCalendarBean.dayFlag == 1 ? "上午"
				: "下午";
		viewHolder.dayFlag.setText(doctorCalendarBean.dayFlagStr);
		// Both branches set every color, so a recycled row never keeps the working or non-working
		// colors of the bean it showed before.
		if (doctorCalendarBean.workFlag == 1) {
			viewHolder.status.setTextColor(resource.getColor(R.color.orange1));
			viewHolder.status.setBackgroundColor(resource
					.getColor(R.color.main_color));
			viewHolder.hospital
					.setTextColor(resource.getColor(R.color.orange1));
			viewHolder.branch.setTextColor(resource.getColor(R.color.orange1));
		} else {
			viewHolder.status.setTextColor(mContext.getResources().getColor(
					R.color.textcolor_2));
			viewHolder.status.setBackgroundColor(mContext.getResources()
					.getColor(R.color.bg_gray));
			viewHolder.hospital.setTextColor(resource
					.getColor(R.color.textcolor_2));
			viewHolder.branch.setTextColor(resource
					.getColor(R.color.textcolor_2));
		}
		viewHolder.status
				.setText(doctorCalendarBean.workFlag == 1 ? "出诊"
						: "不出诊");
		// A new listener is attached on every bind so it captures this row's bean, not the one the
		// recycled view first displayed.
		viewHolder.status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doctorCalendarBean.workFlag == 1) {
					doctorCalendarBean.workFlag = 0;
				} else {
					doctorCalendarBean.workFlag = 1;
				}
				notifyDataSetChanged();
				if (mContext instanceof ScheduleManageActivity) {
					((ScheduleManageActivity) mContext).rightTitleView.setText("提交");
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView week;
		TextView dayFlag;
		TextView status;
		TextView hospital;
		TextView branch;
		View layout;
	}

}

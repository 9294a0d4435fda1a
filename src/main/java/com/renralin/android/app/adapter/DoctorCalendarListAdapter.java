/*
 * Lists a doctor's visiting slots: date with weekday, morning or afternoon, and for working slots
 * the hospital and branch with an orange 可预约. Other slots show a grey 不出诊 and a blank hospital.
 * getView also writes the morning/afternoon label back into each bean it binds.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DoctorCalendarBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 医生出诊日期列表：日期、上午/下午、医院科室、是否可预约
 */
public class DoctorCalendarListAdapter extends ArrayListAdapter<DoctorCalendarBean> {
	/**
	 * With Locale.CHINA the EEEE field prints the full Chinese weekday after month and day, such
	 * as 星期一.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd EEEE", Locale.CHINA);

	public DoctorCalendarListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		DoctorCalendarBean bean = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_doctor_calendar, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.doctor_calendar_date);
			viewHolder.dayFlag = (TextView) convertView.findViewById(R.id.doctor_calendar_dayflag);
			viewHolder.hospital = (TextView) convertView.findViewById(R.id.doctor_calendar_hospital);
			viewHolder.status = (TextView) convertView.findViewById(R.id.doctor_calendar_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// bean.time goes straight to SimpleDateFormat.format, which takes a Date or a Number of
		// milliseconds.
		viewHolder.date.setText(dateFormat.format(bean.time));
		// Written back like DoctorScheduleListAdapter does: the caller reads dayFlagStr from the bean it gets back.
		bean.dayFlagStr = bean.dayFlag == 1 ? "上午" : "下午";
		// dayFlag 1 is 上午; every other value, 0 included, is 下午.
		viewHolder.dayFlag.setText(bean.dayFlagStr);
		// Only workFlag 1 counts as working. Each branch sets both text and color, so a recycled
		// row never keeps the other state.
		if (bean.workFlag == 1) {
			viewHolder.hospital.setText(String.format("%s %s", bean.hospitalName, bean.branchName));
			viewHolder.status.setText("可预约");
			viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.orange1));
		} else {
			viewHolder.hospital.setText("");
			viewHolder.status.setText("不出诊");
			viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.textcolor_2));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView dayFlag;
		TextView hospital;
		TextView status;
	}
}

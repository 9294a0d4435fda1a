/*
 * Binds each transfer record to a list row: a signed amount, the type, description, status and
 * creation time. Any dcFlag other than "D", null included, shows with a plus sign. A view holder
 * cached in the row's tag lets recycled rows skip the findViewById lookups.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AccTransferLogBean;

/**
 * 账单明细（转账记录）列表
 */
public class AccTransferLogListAdapter extends ArrayListAdapter<AccTransferLogBean> {

	public AccTransferLogListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		AccTransferLogBean bean = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_acc_transfer_log, null);
			viewHolder = new ViewHolder();
			viewHolder.amount = (TextView) convertView.findViewById(R.id.transfer_amount);
			viewHolder.type = (TextView) convertView.findViewById(R.id.transfer_type);
			viewHolder.description = (TextView) convertView.findViewById(R.id.transfer_description);
			viewHolder.status = (TextView) convertView.findViewById(R.id.transfer_status);
			viewHolder.time = (TextView) convertView.findViewById(R.id.transfer_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// dcFlag: "C" 入账 (credit), "D" 出账 (debit)
		viewHolder.amount.setText(String.format("%s%s元", "D".equals(bean.dcFlag) ? "-" : "+", bean.transferAmt));
		// Type code 1 shows 预约 and 2 shows 咨询. Any other value, including 0, falls to 其他.
		viewHolder.type.setText(bean.transferType == 1 ? "预约" : bean.transferType == 2 ? "咨询" : "其他");
		viewHolder.description.setText(bean.description);
		// Only status 1 counts as 成功; every other code reads 处理中.
		viewHolder.status.setText(bean.status == 1 ? "成功" : "处理中");
		// The time is cut to minutes, so a record made at 9:05 in the morning ends in "09:05".
		viewHolder.time.setText(AbDateUtil.getStringByFormat(bean.gmtCreateTime, "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	/**
	 * Holds the row's five TextViews and is stored as the row's tag when the row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView amount;
		TextView type;
		TextView description;
		TextView status;
		TextView time;
	}
}

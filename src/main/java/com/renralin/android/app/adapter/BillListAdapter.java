package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.BillBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;

import org.json.JSONObject;

/**
 * 账单列表。第0行为null，表示当月业绩（尚未结算的余额，queryBalance.htm）；其余为每月结算单
 */
public class BillListAdapter extends ArrayListAdapter<BillBean> {
	private String monthAmount;
	private boolean loadingMonth;

	public BillListAdapter(Activity context) {
		super(context);
	}

	private void loadMonthAmount() {
		loadingMonth = true;
		new TaskGet("http://www.skinapp.example:8080/mtp/queryBalance.htm", new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						monthAmount = new JSONObject(content).getString("data");
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		BillBean bean = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_bill, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.bill_date);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.bill_amount);
			viewHolder.tax = (TextView) convertView.findViewById(R.id.bill_tax);
			viewHolder.factAmount = (TextView) convertView.findViewById(R.id.bill_fact_amount);
			viewHolder.status = (TextView) convertView.findViewById(R.id.bill_status);
			viewHolder.detail = convertView.findViewById(R.id.bill_detail_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (bean == null) {
			if (monthAmount == null && !loadingMonth) {
				loadMonthAmount();
			}
			viewHolder.date.setText("当月业绩");
			viewHolder.amount.setText(String.format("金额：%s元", monthAmount == null ? "--" : monthAmount));
			viewHolder.status.setText("未结算");
			viewHolder.detail.setVisibility(View.GONE);
		} else {
			viewHolder.date.setText(bean.settleDate);
			viewHolder.amount.setText(String.format("金额：%s元", bean.amount));
			viewHolder.tax.setText(String.format("扣税：%s元", bean.tax));
			viewHolder.factAmount.setText(String.format("实付：%s元", bean.factAmount));
			viewHolder.status.setText(bean.status == 1 ? "已打款" : "未打款");
			viewHolder.detail.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView amount;
		TextView tax;
		TextView factAmount;
		TextView status;
		View detail;
	}
}

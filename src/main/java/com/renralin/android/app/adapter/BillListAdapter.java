/*
 * Lists monthly settlement bills, where a null entry (expected in row 0) shows the current month's
 * running total instead. The first time that row is bound, loadMonthAmount starts a chain of paged
 * requests that sums signed amounts, each request continuing from the last record's id. When a
 * short page ends the chain, monthAmount is stored and notifyDataSetChanged rebinds the row.
 * loadingMonth keeps repeated binds from starting a second chain.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AccTransferLogBean;
import com.renralin.android.app.bean.BillBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.API;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;

/**
 * 账单列表。第0行为null，表示当月业绩：尚未结算的转账（settleId为0，即BillDetailActivity当月业绩所列）的合计；其余为每月结算单
 */
public class BillListAdapter extends ArrayListAdapter<BillBean> {
	/**
	 * The sum with two decimals. It stays null until the chain finishes and shows as "--"
	 * meanwhile.
	 */
	private String monthAmount;
	/**
	 * Set when a chain starts, so later binds of the null row send no new request.
	 */
	private boolean loadingMonth;

	public BillListAdapter(Activity context) {
		super(context);
	}

	/** 逐页（每页20条，以最后一条的id续页）累加未结算转账：入账加、出账减 */
	private void loadMonthAmount(String fromId, final double sum) {
		loadingMonth = true;
		new TaskGet(String.format(API.GetMyBillLogListUrl, "0", "1", fromId, "20"), new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try {
					ResponseBean.AccTransferLogListResponse response = new Gson().fromJson(content, ResponseBean.AccTransferLogListResponse.class);
					// sum carries the total of earlier pages into this callback. Pages of 20 and
					// then 5 records call back twice, and the second call starts from the first
					// page's total.
					double total = sum;
					for (AccTransferLogBean log : response.data) {
						// A "D" record subtracts and any other flag adds, so +100 followed by a D
						// of 30 gives 70.00.
						total += ("D".equals(log.dcFlag) ? -1 : 1) * Utils.parseDouble(log.transferAmt);
					}
					// A full page of 20 may have more behind it, so the next request starts from
					// the 20th record's id. If exactly 20 records exist, the extra request returns
					// an empty page, and that ends the chain.
					if (response.data.size() == 20) {
						loadMonthAmount(response.data.get(19).id, total);
					} else {
						monthAmount = String.format("%.2f", total);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any parse or null-data failure is only logged; monthAmount stays null and
					// the row keeps showing "--".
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
				loadMonthAmount("0", 0);
			}
			viewHolder.date.setText("当月业绩");
			viewHolder.amount.setText(String.format("金额：%s元", monthAmount == null ? "--" : monthAmount));
			viewHolder.status.setText("未结算");
			// The detail link is hidden for the unsettled row and shown again for real bills,
			// because rows are recycled.
			viewHolder.detail.setVisibility(View.GONE);
		} else {
			viewHolder.date.setText(bean.settleDate);
			viewHolder.amount.setText(String.format("金额：%s元", bean.amount));
			viewHolder.tax.setText(String.format("扣税：%s元", bean.tax));
			viewHolder.factAmount.setText(String.format("实付：%s元", bean.factAmount));
			// Status 2 reads 已打款; every other code reads 未打款.
			viewHolder.status.setText(bean.status == 2 ? "已打款" : "未打款");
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

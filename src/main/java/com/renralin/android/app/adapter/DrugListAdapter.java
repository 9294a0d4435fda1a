package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DrugBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表
 */
public class DrugListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<DrugBean> mList = new ArrayList<DrugBean>();

	public DrugListAdapter(Activity context, List<DrugBean> list) {
		mContext = context;
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Copies the caller's list, which the caller keeps clearing and refilling.
	 */
	public void refreshData(List<DrugBean> list) {
		mList = new ArrayList<DrugBean>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DrugBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listitem_drug, null);
		}
		((TextView) convertView.findViewById(R.id.drug_name)).setText(mList.get(position).name);
		return convertView;
	}
}

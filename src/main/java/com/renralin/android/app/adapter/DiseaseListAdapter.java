package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DiseaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病库列表
 */
public class DiseaseListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<DiseaseBean> mList = new ArrayList<DiseaseBean>();

	public DiseaseListAdapter(Activity context, List<DiseaseBean> list) {
		mContext = context;
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Copies the caller's list, which the caller keeps clearing and refilling.
	 */
	public void refreshData(List<DiseaseBean> list) {
		mList = new ArrayList<DiseaseBean>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DiseaseBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listitem_disease, null);
		}
		((TextView) convertView.findViewById(R.id.disease_name)).setText(mList.get(position).name);
		return convertView;
	}
}

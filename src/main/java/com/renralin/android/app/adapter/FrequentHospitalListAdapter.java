/*
 * Binds each FrequentHospitalBean to a row of hospital name and branch name, inflating the row
 * layout only when there is no recycled view and otherwise reusing the TextViews kept in the
 * view's tag.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.FrequentHospitalBean;

public class FrequentHospitalListAdapter extends ArrayListAdapter<FrequentHospitalBean> {
	
	public FrequentHospitalListAdapter(Activity context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrequentHospitalBean bean = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_frequent_hospital, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.frequent_hospital_name);
			viewHolder.branch = (TextView) convertView.findViewById(R.id.frequent_hospital_branch);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(bean.hospitalName);
		viewHolder.branch.setText(bean.branchName);
		return convertView;
	}

	/**
	 * Keeps both text views so recycled rows skip findViewById; both are overwritten on every
	 * bind, so no old text survives.
	 */
	static class ViewHolder {
		TextView name;
		TextView branch;
	}
}

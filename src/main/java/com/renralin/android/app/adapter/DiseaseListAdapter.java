/*
 * Shows disease names from the adapter's own copy of the caller's list. Each bind looks up the
 * row's single TextView again.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DiseaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病库列表
 */
public class DiseaseListAdapter extends ArrayListAdapter<DiseaseBean> {

	public DiseaseListAdapter(Activity context, List<DiseaseBean> list) {
		super(context);
		if (list != null) {
			// A null list leaves mList null, which shows as zero rows.
			mList = new ArrayList<DiseaseBean>(list);
		}
	}

	/**
	 * Copies the caller's list, which the caller keeps clearing and refilling.
	 */
	public void refreshData(List<DiseaseBean> list) {
		// A null argument throws here, because the ArrayList copy constructor needs a collection.
		setList(new ArrayList<DiseaseBean>(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_disease, null);
		}
		((TextView) convertView.findViewById(R.id.disease_name)).setText(mList.get(position).name);
		return convertView;
	}
}

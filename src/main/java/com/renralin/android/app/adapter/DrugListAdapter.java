/*
 * Shows drug names from a private copy of the caller's list, with one TextView per row found again
 * on each bind.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DrugBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表
 */
public class DrugListAdapter extends ArrayListAdapter<DrugBean> {

	public DrugListAdapter(Activity context, List<DrugBean> list) {
		super(context);
		if (list != null) {
			// A null list leaves mList null, which gives zero rows.
			mList = new ArrayList<DrugBean>(list);
		}
	}

	/**
	 * Copies the caller's list, which the caller keeps clearing and refilling.
	 */
	public void refreshData(List<DrugBean> list) {
		// A null argument throws here, because the ArrayList copy constructor needs a collection.
		setList(new ArrayList<DrugBean>(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_drug, null);
		}
		((TextView) convertView.findViewById(R.id.drug_name)).setText(mList.get(position).name);
		return convertView;
	}
}

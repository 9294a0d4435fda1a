/*
 * Shows each DoctorPhraseBean's content as a single text row, inflating the row layout only when
 * no recycled view is given and otherwise reusing the TextView cached in the view's tag.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DoctorPhraseBean;

public class DoctorPhraseListAdapter extends ArrayListAdapter<DoctorPhraseBean>{
	public DoctorPhraseListAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final DoctorPhraseBean doctorPhraseBean = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_doctor_phrase, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.doctor_pharse_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.content.setText(doctorPhraseBean.content);
		return convertView;
	}

	/**
	 * Holds the one text view so recycled rows skip the lookup.
	 */
	static class ViewHolder {
		TextView content;
	}
	
}

/*
 * Shows a medicine list in which a letter header appears above the first medicine of each
 * first-letter group. The header is decided by comparing each bean's getFirstLetter with the
 * previous bean's, so the list must already be sorted by that letter for each letter to head a
 * single group. Taps on a name are forwarded with the row position to an optional
 * OnListItemClickListener.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.MedicineBean;

public class MedicineListAdapter extends ArrayListAdapter<MedicineBean> {
	private OnListItemClickListener onListItemClickListener;

	public MedicineListAdapter(Activity context) {
		super(context);
	}

	public void setOnListItemClickListener(
			OnListItemClickListener onListItemClickListener) {
		this.onListItemClickListener = onListItemClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final MedicineBean medicineBean = mList.get(position);
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.listitem_medicine_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.medicine_name);
			viewHolder.tab = (TextView) convertView
					.findViewById(R.id.medicine_tab);
			viewHolder.line = convertView
					.findViewById(R.id.medicine_tab_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(medicineBean.name);
		// 显示catalog
		if (position == 0) {
			viewHolder.tab.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.tab.setText(medicineBean.getFirstLetter());
		} else {
			String lastCatalog = mList.get(position - 1).getFirstLetter();
			if (medicineBean.getFirstLetter().equalsIgnoreCase(lastCatalog)) {
				viewHolder.tab.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.tab.setVisibility(View.VISIBLE);
				viewHolder.line.setVisibility(View.VISIBLE);
				viewHolder.tab.setText(medicineBean.getFirstLetter());
			}
		}
		// Re-set on each bind so the listener carries this row's position rather than the one the
		// recycled view first held.
		viewHolder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListItemClickListener != null) {
					onListItemClickListener.onClick(position, v.getId());
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView tab;
		View line;
	}
}

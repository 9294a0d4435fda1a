/*
 * Binds each DoctorBean in the inherited list to a doctor row: when no recycled view is given, the
 * row layout is inflated and its child views are cached in a ViewHolder stored as the view's tag,
 * and later binds reuse those views. Avatars load through the shared ImageLoader singleton with
 * avatar display options, and the distance label shows only when the bean carries a nonzero
 * distance.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DoctorListAdapter extends ArrayListAdapter<DoctorBean> {
	/**
	 * Shared loader fetched once in the constructor; the options from Utils are reused for every
	 * row.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public DoctorListAdapter(Activity context) {
		super(context);
		mImageLoader = ImageLoader.getInstance();
		mOptions = Utils.getDefaultOptionsWithAvatar();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final DoctorBean doctorBean = mList.get(position);
		// A null convertView means there is no recycled row, so the layout is inflated and each
		// child view is looked up once; recycled rows get them back from the tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_doctor, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.doctor_avatar);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.doctor_name);
			viewHolder.hospital = (TextView) convertView
					.findViewById(R.id.doctor_hospital);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.doctor_description);
			viewHolder.professional = (TextView) convertView
					.findViewById(R.id.doctor_professional);
			viewHolder.branch = (TextView) convertView
					.findViewById(R.id.doctor_branch);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.doctor_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mImageLoader.displayImage(doctorBean.avatar, viewHolder.avatar,
				mOptions);
		viewHolder.name.setText(doctorBean.name);
		viewHolder.hospital.setText(doctorBean.hospital);
		viewHolder.professional.setText(doctorBean.professional);
		viewHolder.description.setText(doctorBean.description);
		viewHolder.branch.setText(doctorBean.branch);
		// Hidden when the string is empty or parses to zero, e.g. "0" or "0.0"; visibility is set
		// in both branches so a row reused from a doctor with a distance does not keep showing it.
		if (!TextUtils.isEmpty(doctorBean.distance) &&
				Utils.parseDouble(doctorBean.distance) != 0.f) {
			viewHolder.distance.setVisibility(View.VISIBLE);
			viewHolder.distance.setText(doctorBean.getDistanceStr());
		} else {
			viewHolder.distance.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so reused rows skip repeated findViewById calls.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView hospital;
		TextView branch;
		TextView professional;
		TextView description;
		TextView distance;
	}
}

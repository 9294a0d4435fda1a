/*
 * Shows attached image URLs as thumbnails. Tapping one starts ShowPhotoActivity with the whole
 * list under "list" and the tapped index under "position".
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renralin.android.app.R;
import com.renralin.android.app.activity.ShowPhotoActivity;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 预约/咨询附带的图片，横向列表；点击查看大图
 */
public class ImageListAdapter extends ArrayListAdapter<String> {

	public ImageListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		ImageLoader.getInstance().displayImage(mList.get(position), imageView, Utils.getDefaultOptions());
		// A new listener is set on each bind, so the captured position matches the current item of
		// a recycled row.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				// mList is an ArrayList, so it travels in the Intent as a Serializable extra.
				intent.putExtra("list", mList);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}

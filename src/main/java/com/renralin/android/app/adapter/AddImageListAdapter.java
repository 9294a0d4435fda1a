/*
 * Lists picked image paths for upload. A null entry renders as the add tile and any other entry as
 * a thumbnail with a delete button. Deleting removes the path from the adapter's list, refreshes,
 * and raises deleteFlag so the host's item-click handler can tell that click apart. getImageList
 * hands back only the real paths and drops the add tile.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renralin.android.app.R;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片列表：图片路径，最后一个 null 是"添加"格
 */
public class AddImageListAdapter extends ArrayListAdapter<String> {
	/** 删除后置为 true，让随后的那次条目点击被忽略 */
	public boolean deleteFlag;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public AddImageListAdapter(Activity activity) {
		super(activity);
		mImageLoader = ImageLoader.getInstance();
		mOptions = Utils.getDefaultOptions();
	}

	/** 非空的图片路径 */
	public List<String> getImageList() {
		List<String> list = new ArrayList<String>();
		// Before setList is called mList is null, and the result is then an empty list.
		if (mList != null) {
			for (String path : mList) {
				if (path != null) {
					list.add(path);
				}
			}
		}
		return list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = mList.get(position);
		// There is no holder here, so the three child views are looked up on every bind. Every
		// branch sets all three visibilities, so a recycled row keeps nothing from its earlier
		// item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_add_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		View addView = convertView.findViewById(R.id.add_image);
		View deleteView = convertView.findViewById(R.id.delete_image);
		if (path == null) {
			imageView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			addView.setVisibility(View.VISIBLE);
		} else {
			addView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(path.startsWith("http") ? path : "file://" + path, imageView, mOptions);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFlag = true;
					// remove(Object) drops the first entry equal to path, so with two identical
					// paths the earlier one goes. The null add tile never matches.
					mList.remove(path);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}

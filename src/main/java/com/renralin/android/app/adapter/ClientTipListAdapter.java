/*
 * Renders tips as rows: the first image as a cover when there is one, then the content, a
 * month-day time and the tag names joined by spaces. Rows keep their child views in a ViewHolder
 * tag. The shared ImageLoader and the default options are fetched once, in the constructor.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ClientTipBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 小贴士列表
 */
public class ClientTipListAdapter extends ArrayListAdapter<ClientTipBean> {
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public ClientTipListAdapter(Activity activity) {
		super(activity);
		mImageLoader = ImageLoader.getInstance();
		mOptions = Utils.getDefaultOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClientTipBean tipBean = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_client_tip, null);
			viewHolder = new ViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.tip_cover);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tip_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tip_time);
			viewHolder.tags = (TextView) convertView.findViewById(R.id.tip_tags);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Without images the cover is hidden, so a recycled row does not keep an earlier tip's
		// picture. Only the first image is ever shown.
		if (tipBean.images != null && tipBean.images.size() > 0) {
			viewHolder.cover.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(tipBean.images.get(0), viewHolder.cover, mOptions);
		} else {
			viewHolder.cover.setVisibility(View.GONE);
		}
		viewHolder.content.setText(tipBean.content);
		// The year is left out, so a tip from 3 March at 14:07 shows "03-03 14:07".
		viewHolder.time.setText(AbDateUtil.getStringByFormat(tipBean.gmtCreateTime, "MM-dd HH:mm"));
		StringBuffer sb = new StringBuffer();
		if (tipBean.tags != null) {
			for (ClientTipBean.TagBean tag : tipBean.tags) {
				// A space goes only between names, so tags a, b and c give "a b c". Null or empty
				// tags give empty text.
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(tag.name);
			}
		}
		viewHolder.tags.setText(sb.toString());
		return convertView;
	}

	/**
	 * Unlike the static holders elsewhere, this is an inner class, so each instance keeps a
	 * reference to the adapter.
	 */
	class ViewHolder {
		ImageView cover;
		TextView content;
		TextView time;
		TextView tags;
	}
}

/*
 * Binds health articles to list rows: the logo image through ImageLoader, then title, summary and
 * date. Each row reuses a view holder cached in its tag.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ArticleBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 健康知识文章列表
 */
public class ArticleListAdapter extends ArrayListAdapter<ArticleBean> {

	public ArticleListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ArticleBean bean = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_article, null);
			viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.article_logo);
			viewHolder.title = (TextView) convertView.findViewById(R.id.article_title);
			viewHolder.summary = (TextView) convertView.findViewById(R.id.article_summary);
			viewHolder.time = (TextView) convertView.findViewById(R.id.article_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The logo is requested on every bind, because a recycled row still holds the previous
		// article's image until then.
		ImageLoader.getInstance().displayImage(bean.logo, viewHolder.logo, Utils.getDefaultOptions());
		viewHolder.title.setText(bean.title);
		viewHolder.summary.setText(bean.summary);
		// Only the date is shown, as yyyy-MM-dd; the time of day is dropped.
		viewHolder.time.setText(AbDateUtil.getStringByFormat(bean.gmtCreateTime, "yyyy-MM-dd"));
		return convertView;
	}

	/**
	 * Caches the four child views of one row.
	 */
	static class ViewHolder {
		ImageView logo;
		TextView title;
		TextView summary;
		TextView time;
	}
}

/*
 * Lists the user's messages with their content and a time to the minute. Rows reuse a ViewHolder
 * kept in their tag.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.MessageBean;

/**
 * 我的消息列表
 */
public class MessageListAdapter extends ArrayListAdapter<MessageBean> {

	public MessageListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean messageBean = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_message, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The typeface is set on every bind, so a recycled row that was bold turns normal again
		// for a read message. Any readFlag other than 0 counts as read.
		viewHolder.content.setText(messageBean.content);
		// 未读消息加粗
		viewHolder.content.setTypeface(null, messageBean.readFlag == 0 ? Typeface.BOLD : Typeface.NORMAL);
		viewHolder.time.setText(AbDateUtil.getStringByFormat(messageBean.gmtCreateTime, "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	/**
	 * Inner, non-static holder for the two TextViews.
	 */
	class ViewHolder {
		TextView content;
		TextView time;
	}
}

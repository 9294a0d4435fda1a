/*
 * Shows consultation requests from a list the caller owns, so the caller must call
 * notifyDataSetChanged after changing it. Each row shows avatar, name, time and an image count.
 * The status text comes from sourceType, so it is the same on every row: "1" gives 可抢答, "2" gives
 * 未完成 and anything else 已完成.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.AskContentBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 咨询列表，使用调用者的列表
 */
public class AskContentAdapter extends BaseAdapter {
	private List<AskContentBean> askList;
	private LayoutInflater inflater;
	private String sourceType;

	/**
	 * The list reference is kept, not copied.
	 */
	public AskContentAdapter(Activity activity, List<AskContentBean> askList, String sourceType) {
		this.askList = askList;
		this.sourceType = sourceType;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return askList == null ? 0 : askList.size();
	}

	@Override
	public Object getItem(int position) {
		return askList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no view holder, so the five child views are found again on each bind.
		AskContentBean bean = askList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_ask_content, null);
		}
		ImageLoader.getInstance().displayImage(bean.userAvatar, (ImageView) convertView.findViewById(R.id.ask_avatar),
				Utils.getDefaultOptionsWithAvatar());
		((TextView) convertView.findViewById(R.id.ask_name))
				.setText(TextUtils.isEmpty(bean.userNickName) ? "匿名用户" : bean.userNickName);
		((TextView) convertView.findViewById(R.id.ask_time)).setText(bean.confirmTime);
		// A null or empty image list shows nothing, and three images show "3张图片".
		String images = bean.images == null || bean.images.isEmpty() ? "" : bean.images.size() + "张图片";
		((TextView) convertView.findViewById(R.id.ask_images)).setText(images);
		((TextView) convertView.findViewById(R.id.ask_status))
				.setText("1".equals(sourceType) ? "可抢答" : "2".equals(sourceType) ? "未完成" : "已完成");
		return convertView;
	}
}

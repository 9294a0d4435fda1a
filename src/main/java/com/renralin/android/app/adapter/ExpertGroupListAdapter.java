/*
 * Lays out a list of expert groups in which each ExpertGroupBean is a section header (viewType 1),
 * a footer action row (viewType 2) or a member row (any other value), all sharing one inflated
 * layout whose parts are shown or hidden per bean. Member rows show avatar, name, title and a
 * status, with agree and refuse buttons for some status 1 cases. Footer and button clicks go to
 * the one OnClickListener set by the caller, with the clicked view id and row position so it can
 * tell which action and which bean.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.ExpertGroupBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExpertGroupListAdapter extends ArrayListAdapter<ExpertGroupBean> {
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private Resources resources;
	/**
	 * Callback interface declared in this package; while it is null, clicks are ignored.
	 */
	public OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ExpertGroupListAdapter(Activity context) {
		super(context);
		mImageLoader = ImageLoader.getInstance();
		mOptions = Utils.getDefaultOptionsWithAvatar();
		resources = context.getResources();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExpertGroupBean bean = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_expert_group, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.doctor_avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.doctor_name);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.doctor_description);
			viewHolder.bottomLayout = convertView.findViewById(R.id.bottom_layout);
			viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
			viewHolder.content = convertView.findViewById(R.id.content);
			viewHolder.top = (TextView) convertView.findViewById(R.id.top);
			viewHolder.bottom = (TextView) convertView.findViewById(R.id.bottom);
			viewHolder.status = (TextView) convertView.findViewById(R.id.doctor_status);
			viewHolder.agreeBtn = (Button) convertView.findViewById(R.id.agree_btn);
			viewHolder.refuseBtn = (Button) convertView.findViewById(R.id.refuse_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every section starts hidden and the switch reveals only what its view type needs, so a
		// recycled view that was a header or footer loses those parts. Any exception while binding
		// is printed and the row is returned as it stands.
		try {
			viewHolder.top.setVisibility(View.GONE);
			viewHolder.bottomLayout.setVisibility(View.GONE);
			viewHolder.bottomLine.setVisibility(View.GONE);
			viewHolder.content.setVisibility(View.GONE);
			// One listener per bind captures this row's position; the caller tells footer, agree
			// and refuse apart by v.getId().
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.OnClickListener(v.getId(), position);
					}
				}
			};
			switch (bean.viewType) {
			case 1:
				viewHolder.top.setText(bean.isMyGroup ? "我的专家组" : "我加入的专家组");
				viewHolder.top.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
				viewHolder.bottom.setText(bean.isMyGroup ? "点击邀请医生加入自己的专家组" : "点击申请加入新的专家组");
				viewHolder.bottomLayout.setOnClickListener(listener);
				break;
			default:
				viewHolder.content.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(bean.avatar, viewHolder.avatar, mOptions);
				// Joins two fields with a dot, e.g. "A" and "B" give "A.B"; the description line
				// below does the same with hospital and branch.
				viewHolder.name.setText(String.format("%s.%s", bean.name, bean.professional));
				viewHolder.desc.setText(String.format("%s.%s", bean.hospital, bean.branch));
				viewHolder.status.setVisibility(View.VISIBLE);
				switch (bean.status) {
				case 1:
					// Status 1: buttons appear when isMyGroup matches type == 1, that is, on the
					// user's own group with type 1 or on another group with any other type; the
					// other two combinations hide the buttons and show an orange status text
					// instead.
					if (bean.isMyGroup) {
						
						if (bean.type == 1) {
							viewHolder.status.setVisibility(View.GONE);
							viewHolder.agreeBtn.setVisibility(View.VISIBLE);
							viewHolder.refuseBtn.setVisibility(View.VISIBLE);
						} else {
							viewHolder.agreeBtn.setVisibility(View.GONE);
							viewHolder.refuseBtn.setVisibility(View.GONE);
							viewHolder.status.setText("审核中");
							viewHolder.status.setTextColor(resources.getColor(R.color.orange1));
						}
					} else {
						if (bean.type == 1) {
							viewHolder.agreeBtn.setVisibility(View.GONE);
							viewHolder.refuseBtn.setVisibility(View.GONE);
							viewHolder.status.setText("审核中");
							viewHolder.status.setTextColor(resources.getColor(R.color.orange1));
						} else {
							viewHolder.status.setVisibility(View.GONE);
							viewHolder.agreeBtn.setVisibility(View.VISIBLE);
							viewHolder.refuseBtn.setVisibility(View.VISIBLE);
						}
					}
					viewHolder.agreeBtn.setOnClickListener(listener);
					viewHolder.refuseBtn.setOnClickListener(listener);
					break;
				// Statuses 2 and 3 show a blue or red status text in place of the buttons.
				case 2:
					viewHolder.status.setText("已加入");
					viewHolder.status.setTextColor(resources.getColor(R.color.blue));
					viewHolder.agreeBtn.setVisibility(View.GONE);
					viewHolder.refuseBtn.setVisibility(View.GONE);
					break;
				case 3:
					viewHolder.status.setText("已拒绝");
					viewHolder.status.setTextColor(Color.RED);
					viewHolder.agreeBtn.setVisibility(View.GONE);
					viewHolder.refuseBtn.setVisibility(View.GONE);
					break;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches every part of the shared row layout, since one view may show any of the three row
	 * kinds over its life.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView desc;
		View bottomLayout;
		View bottomLine;
		TextView top;
		TextView bottom;
		TextView status;
		View content;
		Button agreeBtn;
		Button refuseBtn;
	}

}

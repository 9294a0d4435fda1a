package com.renralin.android.app.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.ImdResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文献检索结果列表
 */
public class ImdDocListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ImdResultBean.Docs> mList = new ArrayList<ImdResultBean.Docs>();

	public ImdDocListAdapter(Activity context, List<ImdResultBean.Docs> list) {
		mContext = context;
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Copies the caller's list, which the caller keeps clearing and refilling.
	 */
	public void refreshData(List<ImdResultBean.Docs> list) {
		mList = new ArrayList<ImdResultBean.Docs>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ImdResultBean.Docs getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listitem_imd_doc, null);
		}
		ImdResultBean.Docs docs = mList.get(position);
		((TextView) convertView.findViewById(R.id.doc_title)).setText(docs.title == null ? "" : Html.fromHtml(docs.title));
		((TextView) convertView.findViewById(R.id.doc_journal)).setText(docs.journal);
		((TextView) convertView.findViewById(R.id.doc_authors)).setText(docs.authors == null ? "" : TextUtils.join(", ", docs.authors));
		return convertView;
	}
}

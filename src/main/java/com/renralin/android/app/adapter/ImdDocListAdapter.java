/*
 * Shows literature search hits: the title parsed as HTML so its markup renders styled, the
 * journal, and the authors joined by commas. The rows come from a private copy of the caller's
 * list.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.ImdResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文献检索结果列表
 */
public class ImdDocListAdapter extends ArrayListAdapter<ImdResultBean.Docs> {

	public ImdDocListAdapter(Activity context, List<ImdResultBean.Docs> list) {
		super(context);
		if (list != null) {
			// A null list leaves mList null, which gives no rows.
			mList = new ArrayList<ImdResultBean.Docs>(list);
		}
	}

	/**
	 * Copies the caller's list, which the caller keeps clearing and refilling.
	 */
	public void refreshData(List<ImdResultBean.Docs> list) {
		setList(new ArrayList<ImdResultBean.Docs>(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_imd_doc, null);
		}
		// There is no holder, so each bind looks up the three TextViews again. A null title or
		// null authors show as empty text, and authors ["A","B"] show as "A, B".
		ImdResultBean.Docs docs = mList.get(position);
		((TextView) convertView.findViewById(R.id.doc_title)).setText(docs.title == null ? "" : Html.fromHtml(docs.title));
		((TextView) convertView.findViewById(R.id.doc_journal)).setText(docs.journal);
		((TextView) convertView.findViewById(R.id.doc_authors)).setText(docs.authors == null ? "" : TextUtils.join(", ", docs.authors));
		return convertView;
	}
}

/*
 * Shows a paged list of questions in two tabs, loads pages from the server, and opens a question's
 * detail screen, merging any changes back when that screen returns. selectTab and the two pull
 * gestures set the shared fromId cursor and then call loadData, which starts a TaskGet whose reply
 * arrives in getMessage. getMessage replaces the list when fromId is "0" and appends to it
 * otherwise. Views are injected in onCreateView, so onActivityCreated, which wires the list and
 * triggers the first load, depends on that having run.
 */
package com.renralin.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.QuestionDetailActivity;
import com.renralin.android.app.adapter.QuestionListAdapter;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AskFragment extends BaseFragment implements View.OnClickListener,
		TaskGet.CallBack, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.tab1)
	public TextView tab1View;
	@ViewInject(R.id.tab2)
	public TextView tab2View;
	@ViewInject(R.id.mListView)
	public PullToRefreshListView mListView;
	@ViewInject(R.id.left_title_layout)
	private View leftTitleLayoutView;

	/**
	 * Selected tab: 1 loads the newest-question list and 2 the other list. selectTab reads it to
	 * choose the highlighting, and loadData and onActivityResult read it too.
	 */
	public int tabIndex = 1;
	private QuestionListAdapter mAdapter;
	/**
	 * Paging cursor sent to the server. "0" means the first page and makes getMessage replace the
	 * rows rather than append; otherwise it holds the id of the last loaded item.
	 */
	private String fromId = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_ask, container, false);
		ViewUtils.inject(this, parentView);

		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			mAdapter = new QuestionListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			// BOTH enables pull-down, which reloads from the start, and pull-up, which loads the
			// next page; each is routed to its own OnRefreshListener2 callback below.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);

			mListView.setOnRefreshListener(this);
			mListView.setOnItemClickListener(this);

			// selectTab also resets the cursor and calls loadData, so this is the first load.
			selectTab();

			// With no arguments the back area keeps its layout visibility. If arguments lack
			// "isTab", it defaults to true and the back area is hidden; false shows it so that
			// onClick can finish the activity.
			if (getArguments() != null) {
				boolean isTab = getArguments().getBoolean("isTab", true);
				leftTitleLayoutView.setVisibility(isTab ? View.GONE
						: View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed after the try block so it runs even when setup throws.
		super.onActivityCreated(savedInstanceState);
	}

	private void loadData() {
		String url;
		// Both requests ask for Constants.PAGE_SIZE items after fromId; the reply is handled
		// asynchronously in getMessage.
		if (tabIndex == 1) {
			url = String
					.format("http://www.dermaqa.example:8080/mtp/queryNewQuestionList.htm?fromId=%s&size=%s",
							fromId, Constants.PAGE_SIZE);
		} else {
			url = String.format(
					"http://www.dermaqa.example:8080/mtp/queryQuestionList.htm?userId=%s&fromId=%s&size=%s",
					"", fromId, Constants.PAGE_SIZE);
		}
		new TaskGet(url, this).execute();
	}

	@Override
	@OnClick({ R.id.tab1, R.id.tab2, R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			tabIndex = 1;
			selectTab();
			break;
		case R.id.tab2:
			tabIndex = 2;
			selectTab();
			break;
		case R.id.left_title_layout:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Restyles both tabs to the unselected look first and then highlights only the chosen one, so
	 * two tabs are never highlighted together. Resetting fromId before loadData makes the reply
	 * replace the old tab's rows instead of appending to them.
	 */
	public void selectTab() {
		int normalColor = getResources().getColor(R.color.orange);
		int selectedColor = getResources().getColor(R.color.white);

		tab1View.setBackgroundResource(R.drawable.shape_pager_label_left);
		tab2View.setBackgroundResource(R.drawable.shape_pager_label_right);

		tab1View.setTextColor(normalColor);
		tab2View.setTextColor(normalColor);

		switch (tabIndex) {
		case 1:
			fromId = "0";
			tab1View.setBackgroundResource(R.drawable.shape_pager_label_left_selected);
			tab1View.setTextColor(selectedColor);
			break;
		case 2:
			fromId = "0";
			tab2View.setBackgroundResource(R.drawable.shape_pager_label_right_selected);
			tab2View.setTextColor(selectedColor);
			break;
		default:
			break;
		}
		loadData();
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {
				Gson gson = new Gson();
				ResponseBean.QuestionListResponse response = gson.fromJson(content,
						ResponseBean.QuestionListResponse.class);
				// Uses the cursor as it stands when the reply arrives. After a pull-up from an
				// item with id "57", fromId is "57", so the new page is appended after the
				// existing rows.
				if (TextUtils.equals(fromId, "0")) {
					mAdapter.setList(response.data);
				} else {
					mAdapter.getList().addAll(response.data);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on success, server error and parse failure alike, so the pull indicator is always
		// stopped.
		mListView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// Uses the last adapter item's id as the cursor; for example, 20 rows ending with id
			// "57" request the items after "57". On an empty list get(-1) throws, the catch ends
			// the refresh, and no request is sent.
			fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches startActivityForResult in onItemClick. The returned "position" is
		// already an adapter index, so no offset is applied here.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			try {
				int position = data.getIntExtra("position", -1);
				if (position > -1) {
					QuestionBean listBean = mAdapter.getList().get(position);
					QuestionBean detailBean = (QuestionBean) data
							.getSerializableExtra("bean");
					// On the first tab a returned status of 3 drops the row. Otherwise only status
					// and replyCount are copied into the list's own bean, and the rest of the row
					// is kept.
					if (tabIndex == 1 && detailBean.status == 3) {
						mAdapter.getList().remove(position);
					} else {
						listBean.status = detailBean.status;
						listBean.replyCount = detailBean.replyCount;
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Clicked positions are one ahead of the adapter list, so the first row arrives as
			// position 1. Subtracting one gives the index that is sent as "position" and read back
			// in onActivityResult.
			QuestionBean bean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent(getActivity(),
					QuestionDetailActivity.class);
			intent.putExtra("bean", bean);
			intent.putExtra("position", position - 1);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Shows a paged list of the tips the user has published. Each page is fetched with TaskGet using
 * fromId as a cursor, and getMessage parses the JSON reply and either replaces or extends the
 * adapter's list. Pulling down resets to the first page; pulling up continues from the last loaded
 * tip's id. The inherited progress bar's visibility also marks whether a request is in flight. A
 * successful return from the add screen reloads from the start.
 */
package com.renralin.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.renralin.android.app.activity.AddTipActivity;
import com.renralin.android.app.activity.ClientTipDetailActivity;
import com.renralin.android.app.adapter.ClientTipListAdapter;
import com.renralin.android.app.bean.ClientTipBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TipsFragment extends BaseFragment implements TaskGet.CallBack,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	/**
	 * Created in onActivityCreated; its list is the only copy of the loaded tips and is what
	 * paging and item clicks read.
	 */
	private ClientTipListAdapter mAdapter;
	/**
	 * "0" marks the first page: the result of a request sent with it replaces the list instead of
	 * being appended.
	 */
	private String fromId = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_health_center, container, false);
		ViewUtils.inject(this, parentView);
		((TextView) parentView.findViewById(R.id.middle_title)).setText("我发布的小贴士");
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			mAdapter = new ClientTipListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			// BOTH enables pull-down (first page) and pull-up (next page) gestures.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setOnRefreshListener(this);
			mListView.setOnItemClickListener(this);
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void loadData() {
		// A visible progress bar means a request is already running, so this call does nothing
		// until getMessage hides it again.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			// TaskGet calls getMessage back with this same URL. With fromId "0" the URL contains
			// "&fromId=0&", the marker getMessage looks for.
			new TaskGet(String.format("http://www.tipserver.example:8080/mtp/queryMyTipList.htm?type=1&fromId=%s&size=%s",
					fromId, Constants.PAGE_SIZE), this).execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads from the first page; requestCode is not checked, and the only
		// request shown uses 0.
		if (Activity.RESULT_OK == resultCode) {
			fromId = "0";
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.ClientTipBeanListResponse response = new Gson().fromJson(content,
					ResponseBean.ClientTipBeanListResponse.class);
			// The check uses the URL of the request being answered rather than the current fromId
			// field, so a reply is judged by the page it was asked for.
			if (url.contains("&fromId=0&")) {
				mAdapter.setList(response.data);
				// An empty first page gets an empty view whose button opens AddTipActivity for a
				// result, which in turn triggers the reload in onActivityResult.
				if (mAdapter.getCount() == 0) {
					View emptyView = getActivity().getLayoutInflater()
							.inflate(R.layout.layout_empty_view_for_tips, null);
					((TextView) emptyView.findViewById(R.id.empty_text)).setText("我还没有发布过小贴士");
					emptyView.findViewById(R.id.new_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), AddTipActivity.class);
							startActivityForResult(intent, 0);
						}
					});
					mListView.setEmptyView(emptyView);
				}
			} else
				mAdapter.getList().addAll(response.data);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the pull indicator and hides the progress bar, which lets loadData send again.
		mListView.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the cursor so the reply replaces the list.
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// The next page starts after the last tip's id. On an empty list this throws, the
			// exception is caught and the pull ends.
			fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The pull-to-refresh list puts a header row at position 0, so the row at position 1
			// maps to list index 0. An out-of-range index is caught and the tap is ignored.
			ClientTipBean clientTipBean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent(getActivity(), ClientTipDetailActivity.class);
			intent.putExtra("bean", clientTipBean);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.left_title_layout)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			// The back area closes the host activity.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}

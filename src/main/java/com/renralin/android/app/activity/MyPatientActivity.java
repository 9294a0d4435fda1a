/*
 * Shows a paged patient list that reloads from the start on pull-down, fetches the next page after
 * the last shown patient on pull-up, and opens a patient's detail screen on tap. loadData sends a
 * single GET built from fromId and Constants.PAGE_SIZE, and getMessage parses the reply into the
 * adapter. The progress bar also serves as the busy flag: a request is sent only while the bar is
 * GONE, and getMessage hides it again, so only one page request runs at a time.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.MyPatientListAdapter;
import com.renralin.android.app.bean.MyPatientBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的病人
 */
public class MyPatientActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	/**
	 * Paging cursor. "0" asks for the first page, which getMessage treats as a replace. Any other
	 * value is the userId of the last loaded patient, and those results are appended.
	 */
	private String fromId = "0";
	private MyPatientListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient);
		ViewUtils.inject(this);
		initMiddleTitle("我的病人");
		// Must run before loadData, because loadData reads mProgressBar's visibility.
		createProgressBar();
		mAdapter = new MyPatientListAdapter(this);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down and pull-up, which arrive at onPullDownToRefresh and
		// onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format(
					"http://www.clinic-api.example:8080/mtp/queryMyPatientList.htm?fromId=%s&size=%s",
					fromId, Constants.PAGE_SIZE), this).execute();
		}
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.MyPatientListResponse response = new Gson().fromJson(content,
					ResponseBean.MyPatientListResponse.class);
			// A first-page reply replaces the list, while later pages add to it: 20 rows on screen
			// plus 20 returned gives 40.
			if (TextUtils.equals(fromId, "0")) {
				mAdapter.setList(response.data);
			} else {
				mAdapter.getList().addAll(response.data);
			}
			// The empty view is installed only when nothing at all has loaded.
			if (mAdapter.getCount() == 0) {
				View v = getLayoutInflater().inflate(
						R.layout.layout_empty_view, null);
				((TextView) v.findViewById(R.id.empty_text)).setText("没有病人，加油哦");
				mListView.setEmptyView(v);
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so the pull indicator stops and the busy flag clears.
		mListView.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// The next page starts after the last row's userId. On an empty list get(-1) throws,
			// no request is sent, and the catch stops the indicator itself.
			fromId = mAdapter.getList().get(mAdapter.getCount() - 1).userId;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List positions are taken as one greater than the adapter index. A bad index is
			// caught and only logged.
			MyPatientBean myPatientBean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent(this, MyPatientDetailActivity.class);
			intent.putExtra("userId", myPatientBean.userId);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

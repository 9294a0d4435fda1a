/*
 * Lists questions page by page, with fromId as the paging cursor shared by loadData, getMessage
 * and the two pull handlers. Pulling down resets fromId to "0" and reloads; pulling up sets it to
 * the id of the last loaded question and fetches the next Constants.PAGE_SIZE entries. getMessage
 * replaces the list when fromId is "0" and appends otherwise, then ends the pull animation and
 * hides the progress bar, which loadData uses as its busy flag. Tapping a row opens
 * QuestionDetailActivity for a result.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.QuestionListAdapter;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的提问
 *
 */
public class MyQuestionActivity extends BaseActivity implements TaskGet.CallBack,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;

    private QuestionListAdapter mAdapter;
    /**
     * Paging cursor: "0" means start from the top and replace the list, while any other value is
     * the id of the last question already shown.
     */
    private String fromId="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		ViewUtils.inject(this);
		
		initMiddleTitle("我的提问");
		
		mAdapter = new QuestionListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(this);
		
		loadData();
	}
	
	private void loadData() {
		if (mProgressBar.getVisibility() != View.GONE)
			return;
		
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/myQuestionList.htm?fromId=%s&size=%s", fromId,Constants.PAGE_SIZE), this).execute();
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
			ResponseBean.QuestionListResponse response = new Gson().fromJson(content, ResponseBean.QuestionListResponse.class);
			// The cursor decides the merge: after a pull-up set fromId to the last item's id, the
			// new page is added after the existing rows instead of replacing them.
			if (TextUtils.equals("0", fromId)) {
				mAdapter.setList(response.data);
			} else {
				mAdapter.getList().addAll(response.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called whether or not parsing succeeded, so the pull indicator is stopped after every
		// reply.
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
			// With 20 rows loaded this reads item 19's id as the next cursor; an empty list makes
			// the index -1, which throws, and the catch ends the refresh so the indicator stops.
			fromId = mAdapter.getList().get(mAdapter.getCount()-1).id;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			QuestionBean questionBean = mAdapter.getList().get(position-1);
			Intent intent=new Intent(this, QuestionDetailActivity.class);
			intent.putExtra("bean", questionBean);
			// The tapped position doubles as the request code.
			this.startActivityForResult(intent, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

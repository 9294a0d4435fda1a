/*
 * Shows the question list for the user whose id arrives in the "userId" extra, fetched once as a
 * single request of up to 100 entries, with pull-to-refresh turned off. onCreate sets up the
 * adapter and calls loadData, whose GET reply comes back through getMessage. getMessage parses the
 * reply into the adapter and hides the progress bar, which loadData uses as its busy flag. Tapping
 * a row opens QuestionDetailActivity with that question.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.QuestionListAdapter;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户提问列表
 *
 */
public class MyPatientQuestionListActivity extends BaseActivity implements TaskGet.CallBack,AdapterView.OnItemClickListener {
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;

    private QuestionListAdapter mAdapter;
    private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_question_list);
		ViewUtils.inject(this);
		
		initMiddleTitle("用户提问");
		
		userId=this.getIntent().getStringExtra("userId");
		createProgressBar();
		
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new QuestionListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		loadData();
	}
	
	private void loadData() {
		// The progress bar doubles as an in-flight flag: while it is not GONE a request is
		// pending, so this returns without sending another, and getMessage sets it back to GONE.
		if (mProgressBar.getVisibility() != View.GONE)
			return;
		
		mProgressBar.setVisibility(View.VISIBLE);
		// fromId=0 with size=100 asks for the first and only page; a missing extra is formatted
		// into the query as the text "null".
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryQuestionList.htm?userId=%s&fromId=0&size=100",userId), this).execute();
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
			mAdapter.setList(response.data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits after the try so a parse failure still clears the busy flag and later loads are not
		// blocked.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// List positions run one ahead of the adapter, so position 1 maps to item 0; an
			// out-of-range index is caught and logged instead of crashing.
			QuestionBean questionBean = mAdapter.getList().get(position-1);
			Intent intent=new Intent(this, QuestionDetailActivity.class);
			intent.putExtra("bean", questionBean);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

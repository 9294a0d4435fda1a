/*
 * Shows the full message history of a finished consultation, read only. onCreate sends one request
 * for the session's messages. getMessage sorts the result, hands it to TalkListAdapter and scrolls
 * to the end. The audio player is shared with the adapter and stopped when the screen pauses.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.TalkListAdapter;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.API;
import com.renralin.android.app.utils.AudioPlayUtils;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Collections;

/**
 * 已完成咨询的聊天记录，只读
 */
public class ReadConsultActivity extends BaseActivity implements TaskGet.CallBack, TalkListAdapter.OnTalkListViewClickListener {
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	private TalkListAdapter mAdapter;
	/**
	 * One instance is shared with the adapter so that onPause stops whatever the adapter started.
	 */
	private AudioPlayUtils audioPlayUtils = new AudioPlayUtils();
	private AppointmentDetailBean mDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_consult);
		ViewUtils.inject(this);
		createProgressBar();
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle("咨询记录");
		mAdapter = new TalkListAdapter(this);
		mAdapter.utils.audioPlayUtils = audioPlayUtils;
		mAdapter.setOnTalkListViewClickListener(this);
		// Pull-to-refresh is off because the whole history is loaded once.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(mAdapter);
		mProgressBar.setVisibility(View.VISIBLE);
		// The session id and the strings "0" and "1000" are formatted into the URL, so a single
		// request is made.
		new TaskGet(String.format(API.GetSessionMessageUrl, mDetailBean.sessionId, "0", "1000"), this).execute();
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {
				ResponseBean.NewMessageListResponse response = new Gson().fromJson(content, ResponseBean.NewMessageListResponse.class);
				// The order comes from the message bean's natural ordering (it must be
				// Comparable).
				Collections.sort(response.data);
				mAdapter.setList(response.data);
				// Selecting position getCount() moves the list to its last row.
				mListView.getRefreshableView().setSelection(mAdapter.getCount());
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress bar is hidden on success, server error or parse failure.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		// Stops audio so a voice message does not keep playing after the screen leaves.
		audioPlayUtils.stop();
		super.onPause();
	}

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}

	// Read only: taps and long presses on messages do nothing here.
	@Override
	public void onViewClickListener(int vid, int position) {
	}

	@Override
	public void onViewLongClickListener(int vid, int position) {
	}

	@Override
	public void onSoundPlayendListener(boolean right, int position) {
	}
}

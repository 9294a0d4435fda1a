/*
 * Manages the doctor's saved quick replies. loadData fills the list from the server, and addPhrase
 * sends the trimmed text and appends the entry the server returns. A long press asks for
 * confirmation, then deletes by id and removes that entry locally. All changes go through the one
 * list held by the adapter.
 */
package com.renralin.android.app.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DoctorPhraseListAdapter;
import com.renralin.android.app.bean.DoctorPhraseBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.API;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 常用回复：列表、添加、长按删除
 */
public class ReplyManagerActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
	@ViewInject(R.id.mListView)
	private ListView mListView;

	@ViewInject(R.id.phrase_input)
	private EditText phraseInput;

	private DoctorPhraseListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_manager);
		ViewUtils.inject(this);
		createProgressBar();
		initMiddleTitle("常用回复");
		mAdapter = new DoctorPhraseListAdapter(this);
		// Starting with an empty list means getList() is non-null, so adding works even before the
		// load returns.
		mAdapter.setList(new ArrayList<DoctorPhraseBean>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(API.GetDoctorPhraseListUrl, new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						ResponseBean.DoctorPhraseListResponse response = new Gson().fromJson(content, ResponseBean.DoctorPhraseListResponse.class);
						// A null data field keeps the current list rather than clearing it.
						if (response.data != null) {
							mAdapter.setList(response.data);
						}
					} else {
						Utils.showToast(ResultUtil.getResultMsg(content));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressBar.setVisibility(View.GONE);
			}
		}).execute();
	}

	private void addPhrase() {
		String content = phraseInput.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Utils.showToast("请输入回复内容");
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format(API.AddDoctorPhraseUrl, Uri.encode(content)), new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				// Here content is the server response, which shadows the typed text.
				try {
					if (ResultUtil.isSuccess(content)) {
						ResponseBean.DoctorPhraseResponse response = new Gson().fromJson(content, ResponseBean.DoctorPhraseResponse.class);
						// The server's bean, which carries its id, is appended so it can be
						// deleted later. The input is cleared only on success, so the text is kept
						// for a retry.
						mAdapter.getList().add(response.data);
						mAdapter.notifyDataSetChanged();
						phraseInput.setText("");
					} else {
						Utils.showToast(ResultUtil.getResultMsg(content));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressBar.setVisibility(View.GONE);
			}
		}).execute();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The bean is captured when the press happens. remove(bean) later matches it by equals
		// rather than by position, so the removal does not depend on where the entry sits when the
		// response arrives.
		final DoctorPhraseBean bean = mAdapter.getList().get(position);
		Utils.showBaseDialog(this, "确定要删除吗？", bean.content, null, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressBar.setVisibility(View.VISIBLE);
				new TaskGet(String.format(API.DelDoctorPhraseUrl, bean.id), new TaskGet.CallBack() {
					@Override
					public void getMessage(String url, String content) {
						if (ResultUtil.isSuccess(content)) {
							mAdapter.getList().remove(bean);
							mAdapter.notifyDataSetChanged();
						} else {
							Utils.showToast(ResultUtil.getResultMsg(content));
						}
						mProgressBar.setVisibility(View.GONE);
					}
				}).execute();
			}
		}, "取消", null).show();
		// Returning true consumes the long press.
		return true;
	}

	@OnClick({ R.id.left_title_layout, R.id.add_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.add_btn:
			addPhrase();
			break;
		}
		super.onClick(v);
	}
}

/*
 * Shows a multi-select list of disease categories loaded from the server and returns the checked
 * ones as the activity result. onCreate reads any earlier choices from the "list" extra, builds
 * the adapter and calls loadData, whose TaskGet reports back to getMessage. getMessage checks each
 * loaded bean whose id matches an earlier choice and fills the adapter. The right title click in
 * onClick then collects every checked bean into the result Intent.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.SelectAdeptListAdapter;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class SelectAdeptActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.right_title)
	private TextView rightTitleView;

	/**
	 * Earlier choices from the "list" extra; null when the caller passed none, and then nothing is
	 * pre-checked.
	 */
	private ArrayList<DiseaseCategoryBean> selectedList;

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private SelectAdeptListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tag);

		selectedList = (ArrayList<DiseaseCategoryBean>) getIntent()
				.getSerializableExtra("list");

		ViewUtils.inject(this);
		createProgressBar();
		initMiddleTitle("专长");

		mAdapter = new SelectAdeptListAdapter(this);
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh is off, so the single request started from onCreate is the only load.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Asks for at most 100 entries from fromId 0 with isDisplay 1, so entries past the first
		// 100 never reach the list.
		TaskGet task = new TaskGet(
				String.format(
						"http://www.skin-service.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s",
						"1", "0", "100"), this);
		task.execute();
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.right_title })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			ArrayList<DiseaseCategoryBean> list = new ArrayList<DiseaseCategoryBean>();
			// Only checked beans are copied; if none are checked, the result still carries an
			// empty list under "list".
			for (DiseaseCategoryBean bean : mAdapter.getList()) {
				if (bean.isChecked) {
					list.add(bean);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("list", list);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		// Runs for every click, even after finish() has been requested, so the base class still
		// sees it.
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {
				ResponseBean.DiseaseCategoryListResponse response = new Gson().fromJson(
						content, ResponseBean.DiseaseCategoryListResponse.class);
				// Every loaded bean is compared with every earlier choice by id, using
				// TextUtils.equals, which also treats two null ids as equal. For example, a chosen
				// entry with id "7" checks the loaded bean with id "7".
				if (selectedList != null) {
					for (DiseaseCategoryBean bean : response.data) {
						for (DiseaseCategoryBean b : selectedList) {
							if (TextUtils.equals(b.id, bean.id)) {
								bean.isChecked = true;
							}
						}
					}
				}
				mAdapter.setList(response.data);
				// The right title gets its label only after a successful load.
				rightTitleView.setText("完成");
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the spinner hides after success, server error and parse failure
		// alike.
		mProgressBar.setVisibility(View.GONE);
	}
}

/*
 * Multi-select tag picker. Tags load once, and those whose id is a key in the "list" extra map
 * come back pre-checked. The right title button returns every checked TagItem. loadData's TaskGet
 * calls getMessage, which marks the tags and hands them to the adapter; onClick then scans the
 * adapter's list.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.SelectTagListAdapter;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.TagItem;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectTagsActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.right_title)
	private TextView rightTitleView;

	/**
	 * Keyed by tag id, and only the keys are used for pre-checking. The result goes back as an
	 * ArrayList instead, so a caller has to rebuild this map before passing it in again.
	 */
	private HashMap<String, TagItem> selectedList;

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private SelectTagListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tag);

		selectedList = (HashMap<String, TagItem>) getIntent()
				.getSerializableExtra("list");

		ViewUtils.inject(this);
		initMiddleTitle("标签选择");

		mAdapter = new SelectTagListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Requests at most 100 tags from fromId 0; any beyond that are not shown.
		TaskGet task = new TaskGet(
				"http://www.skin-service.example:8080/mtp/queryTagList.htm?fromId=0&size=100",
				this);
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
			// Only checked tags are copied; with none checked, an empty list is still returned.
			ArrayList<TagItem> list = new ArrayList<TagItem>();
			for (TagItem bean : mAdapter.getList()) {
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
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {
				ResponseBean.TagItemListResponse response = new Gson().fromJson(content,
						ResponseBean.TagItemListResponse.class);
				if (selectedList != null) {
					for (TagItem bean : response.data) {
						// One key lookup per tag: a map holding key "5" checks the tag whose id is
						// "5".
						if (selectedList.containsKey(bean.id)) {
							bean.isChecked = true;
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
		// Outside the try, so the spinner hides whatever the response was.
		mProgressBar.setVisibility(View.GONE);
	}
}

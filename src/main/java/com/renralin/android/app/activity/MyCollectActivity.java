/*
 * Shows a titled empty list with a "no favourites" message, and the back title closes it.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的收藏：没有收藏来源，只显示空列表
 */
public class MyCollectActivity extends BaseActivity {
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.empty_view)
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		ViewUtils.inject(this);
		initMiddleTitle("我的收藏");
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("您还没有任何收藏");
		// No adapter is ever set, and AdapterView shows the empty view when the adapter is null,
		// so the message always appears.
		mListView.setEmptyView(emptyView);
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}

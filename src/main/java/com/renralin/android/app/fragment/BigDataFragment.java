/*
 * Shows a fixed menu screen with three rows, each opening its own activity with no extras and no
 * result. The fragment loads no data itself.
 */
package com.renralin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.activity.DiseaseKuActivity;
import com.renralin.android.app.activity.DocDataActivity;
import com.renralin.android.app.activity.YaoPinKuActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BigDataFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.rl_disease)
	private RelativeLayout rl_disease;

	@ViewInject(R.id.rl_yaopin)
	private RelativeLayout rl_yaopin;

	@ViewInject(R.id.rl_world_doc)
	private RelativeLayout rl_world_doc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params declared on the XML root are not applied
		// against the container.
		View view = inflater.inflate(R.layout.layout_big_data, null);
		ViewUtils.inject(this, view);
		initView(view);
		return view;
	}

	/**
	 * Must run after ViewUtils.inject, because the three row fields stay null until injection
	 * fills them. It also sets the title bar text and hides the title bar's left area.
	 */
	private void initView(View pView) {
		((TextView) pView.findViewById(R.id.tv_title)).setText("大数据");
		pView.findViewById(R.id.lay_title_left).setVisibility(View.GONE);
		rl_disease.setOnClickListener(this);
		rl_yaopin.setOnClickListener(this);
		rl_world_doc.setOnClickListener(this);
	}

	/**
	 * Each row id maps to exactly one activity; any other id is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_disease:
			Intent intent = new Intent(getActivity(), DiseaseKuActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_yaopin:
			Intent yaoPinKuIntent = new Intent(getActivity(),
					YaoPinKuActivity.class);
			startActivity(yaoPinKuIntent);
			break;
		case R.id.rl_world_doc:
			Intent docIntent = new Intent(getActivity(), DocDataActivity.class);
			startActivity(docIntent);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a single-choice list of doctor titles loaded in one request and returns the tapped one. It
 * reuses the hospital layout and SelectHospitalListAdapter. onCreate calls loadData; getMessage
 * parses the response into string maps for the adapter; onItemClick puts the row's "id" and "name"
 * into the result under "professionalId" and "professional".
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
import com.renralin.android.app.adapter.SelectHospitalListAdapter;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class SelectProfessionalActivity extends BaseActivity implements
		TaskGet.CallBack, AdapterView.OnItemClickListener {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private SelectHospitalListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hospital);

		ViewUtils.inject(this);
		initMiddleTitle("选择职称");
		createProgressBar();

		mAdapter = new SelectHospitalListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(this);

		loadData();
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

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);

		// This request has no fromId or size parameters, so whatever list the server sends is
		// shown in full.
		TaskGet task = new TaskGet(
				"http://www.skin-service.example:8080/mtp/queryDoctorTitle.htm", this);
		task.execute();
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			// No ResultUtil check here: the parsed data goes to the adapter as is, and a parse
			// error is only logged.
			ResponseBean.HashMapListResponse response = new Gson().fromJson(content,
					ResponseBean.HashMapListResponse.class);
			mAdapter.setList(response.data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hidden whether or not parsing succeeded.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// Position is shifted down by one for the list's header row, so position 1 reads index
			// 0; a bad index is caught and logged.
			HashMap<String, String> professional = mAdapter.getList().get(
					position - 1);

			Intent intent = new Intent();
			intent.putExtra("professionalId", professional.get("id"));
			intent.putExtra("professional", professional.get("name"));
			// The result Intent keeps the title's name under "professional", next to its id under
			// "professionalId".
			setResult(RESULT_OK, intent);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lists the departments of the hospital given by the "hospitalId" extra and returns the user's
 * pick. onCreate reads the extras and calls loadData, whose response getMessage puts into the
 * adapter as string maps. A row tap in onItemClick either returns the department's id and name at
 * once when "onlyBranch" is set, or calls submit. submit sends a second request pairing the
 * hospital with the department and returns the parsed response data as the result. The progress
 * bar's visibility is shared state: it marks a request in flight and gates submit.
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
import com.renralin.android.app.adapter.SelectBranchListAdapter;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class SelectBranchActivity extends BaseActivity implements TaskGet.CallBack,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private SelectBranchListAdapter mAdapter;
	private String hospitalId;
	private String hospitalName;
	/**
	 * When true, a tap returns the department directly without the second request; it is false
	 * when the extra is absent.
	 */
	private boolean onlyBranch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_branch);

		ViewUtils.inject(this);
		createProgressBar();

		onlyBranch = getIntent().getBooleanExtra("onlyBranch", false);

		initMiddleTitle("选择科室");

		hospitalId = getIntent().getStringExtra("hospitalId");
		hospitalName = getIntent().getStringExtra("hospitalName");

		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(this);

		mAdapter = new SelectBranchListAdapter(this);
		mListView.setAdapter(mAdapter);

		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// departmentId is left empty, and up to 200 departments of this hospital are requested.
		TaskGet task = new TaskGet(
				String.format(
						"http://www.skin-service.example:8080/mtp/queryDepartment.htm?departmentId=&hospitalId=%s&fromId=0&size=200",
						hospitalId), this);
		task.execute();
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {

				ResponseBean.HashMapListResponse response = new Gson().fromJson(content,
						ResponseBean.HashMapListResponse.class);

				// Each row is a map; onItemClick reads its "id" and "name" keys.
				mAdapter.setList(response.data);
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position is shifted down by one, so the code assumes one header row before the
			// data: a tap at position 1 reads index 0. An out-of-range index is caught and only
			// logged.
			HashMap<String, String> map = mAdapter.getList().get(position - 1);

			if (onlyBranch) {
				Intent intent = new Intent();
				intent.putExtra("branchId", map.get("id"));
				intent.putExtra("branchName", map.get("name"));
				setResult(RESULT_OK, intent);
				finish();

			} else {
				submit(map.get("name"), map.get("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submit(String branchName, String branchId) {

		// The spinner doubles as a busy flag: while the list load or a previous submit is still
		// running, taps do nothing, so only one add request runs at a time.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);

			TaskGet task = new TaskGet(String.format(
					"http://www.skin-service.example:8080/mtp/addFrequentHospital.htm?hospitalId=%s&branchId=%s",
					hospitalId, branchId), new TaskGet.CallBack() {
				@Override
				public void getMessage(String url, String content) {
					try {
						if (ResultUtil.isSuccess(content)) {
							Intent intent = new Intent();
							// The parsed data object goes back under "bean";
							// SelectHospitalActivity passes this Intent on unchanged to its own
							// caller.
							intent.putExtra(
									"bean",
									new Gson().fromJson(content,
											ResponseBean.FrequentHospitalResponse.class).data);
							setResult(RESULT_OK, intent);
							finish();

						} else {
							// On a server error the activity stays open and the user can tap
							// another row.
							Utils.showToast(ResultUtil.getResultMsg(content));
						}
					} catch (Exception e) {
					}
					// Hidden after every outcome, which lets the check in submit accept the next
					// tap.
					mProgressBar.setVisibility(View.GONE);
				}
			});
			task.execute();
		}
	}
}

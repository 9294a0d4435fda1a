/*
 * Lists the doctor's frequent hospitals. The first row is the user's own hospital, built from the
 * stored user info, and the server's list is appended when TaskGet returns. Long-pressing a row
 * asks for confirmation and deletes that entry with a GET request, removing it locally on success.
 * The title's right button opens SelectHospitalActivity and appends the chosen hospital on
 * RESULT_OK. When launched with a "position" extra of 0 or more, the screen acts as a picker:
 * tapping a row returns that bean with the same position to the caller.
 */
package com.renralin.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.FrequentHospitalListAdapter;
import com.renralin.android.app.bean.FrequentHospitalBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class HospitalManagerActivity extends BaseActivity implements TaskGet.CallBack,AdapterView.OnItemClickListener{

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private FrequentHospitalListAdapter mAdapter;
	/**
	 * Holds -1 when the extra is absent, which means picker mode is off. It is echoed back
	 * unchanged so the caller knows which slot to fill.
	 */
	private int position;
	/**
	 * Shared with the adapter through setList. The first row is always the entry built from the
	 * user's own profile.
	 */
	private ArrayList<FrequentHospitalBean> list = new ArrayList<FrequentHospitalBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_manage);
		ViewUtils.inject(this);
		createProgressBar();
		initMiddleTitle("坐诊医院");
		position = getIntent().getIntExtra("position", -1);
		mAdapter = new FrequentHospitalListAdapter(this);
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		FrequentHospitalBean bean = new FrequentHospitalBean();
		bean.branchId = userInfoBean.branchId;
		bean.hospitalId = userInfoBean.hospitalId;
		bean.branchName = userInfoBean.branch;
		bean.hospitalName = userInfoBean.hospital;
		list.add(bean);
		mAdapter.setList(list);
		mListView.setAdapter(mAdapter);
		// Pull gestures are off, so the list loads once in onCreate and never pages.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (position >= 0) {
			mListView.setOnItemClickListener(this);
		}
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				try {
					// Subtracting 1 skips the refreshable list's header row. Returning true
					// consumes the long-press, so an item click does not also fire.
					final FrequentHospitalBean bean = mAdapter.getList().get(position - 1);
					Utils.showBaseDialog(HospitalManagerActivity.this, "确定要删除吗？",
							bean.hospitalName+"（"+bean.branchName+"）", null, "确定",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mProgressBar.setVisibility(View.VISIBLE);
									TaskGet task = new TaskGet(String.format("http://www.skincare.example:8080/mtp/delFrequentHospital.htm?id=%s", bean.id), new TaskGet.CallBack() {
										
										@Override
										public void getMessage(String url, String content) {
											if (ResultUtil.isSuccess(content)) {
												//删除成功
												mAdapter.getList().remove(bean);
												mAdapter.notifyDataSetChanged();
											}else {
												//删除失败
												Utils.showToast(ResultUtil.getResultMsg(content));
											}
											mProgressBar.setVisibility(View.GONE);
										}
									});
									task.execute();
								}
							}, "取消", null).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		loadData();
	}
	
	private void loadData(){
		// A load starts only while the bar is GONE, which prevents overlapping requests.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			TaskGet task = new TaskGet("http://www.skincare.example:8080/mtp/queryFrequentHospitalList.htm", this);
			task.execute();
		}
	}

	@Override
	@OnClick({R.id.right_title,R.id.left_title_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title:
			Intent intent = new Intent(this,SelectHospitalActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.left_title_layout:
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// A missing or wrongly typed extra throws here and is ignored, so the list stays
				// unchanged.
				FrequentHospitalBean frequentHospitalBean = (FrequentHospitalBean) data.getSerializableExtra("bean");
				mAdapter.getList().add(frequentHospitalBean);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getMessage(String url, String result) {
		try {
			ResponseBean.FrequentHospitalListResponse response = new Gson().fromJson(result, ResponseBean.FrequentHospitalListResponse.class);
			// Server entries are appended after the own-hospital row. If parsing fails, only that
			// first row remains.
			list.addAll(response.data);
			mAdapter.setList(list);
		} catch (Exception e) {
		}
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Subtracting 1 again skips the header row. The result carries this activity's
			// position field, not the tapped row index.
			FrequentHospitalBean frequentHospitalBean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("bean", frequentHospitalBean);
			intent.putExtra("position", this.position);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

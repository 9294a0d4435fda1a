/*
 * Shows the medicine library as a list. loadData fetches every medicine in one request, passes
 * them through MedicineBean.reSortMedicineList and hands them to MedicineListAdapter. Tapping a
 * row opens MedicineDetailActivity with that row's bean.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.MedicineListAdapter;
import com.renralin.android.app.adapter.OnListItemClickListener;
import com.renralin.android.app.bean.MedicineBean;
import com.renralin.android.app.bean.ResponseBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MedicineListActivity extends BaseActivity {

	private MedicineListAdapter mAdapter;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_list);
		ViewUtils.inject(this);
		initMiddleTitle("药品库");
		mAdapter=new MedicineListAdapter(this);
		// position indexes the adapter's current list, and viewId is not used. An index outside
		// the list throws and is only logged.
		mAdapter.setOnListItemClickListener(new OnListItemClickListener() {
			@Override
			public void onClick(int position, int viewId) {
				try {
							MedicineBean medicineBean = mAdapter.getList().get(position);
							Intent intent = new Intent(MedicineListActivity.this, MedicineDetailActivity.class);
							// MedicineDetailActivity reads this with getSerializableExtra under
							// the same "bean" key.
							intent.putExtra("bean", medicineBean);
							startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// fromId=0 and size=10000 ask for the list from the start in a single page; there is no
		// paging.
		mAbHttpUtil.get("http://www.server.example:8080/mtp/queryMedicineList.htm?fromId=0&size=10000", new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					ResponseBean.MedicineListResponse responseBean=new Gson().fromJson(content, ResponseBean.MedicineListResponse.class);
					// On a parse failure the adapter keeps its previous list; the progress bar is
					// hidden either way, in onSuccess and in onFinish.
					mAdapter.setList(MedicineBean.reSortMedicineList(responseBean.data));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressBar.setVisibility(View.GONE);
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}
	
	@OnClick({ R.id.left_title_layout})
    @Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}

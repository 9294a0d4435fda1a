/*
 * Searches drugs by the name passed under "drugName" and lists the results page by page in a
 * pull-to-refresh list. Pulling down reloads page 1 and replaces the list, while pulling up
 * requests the next page and appends it. Tapping a row opens DrugDetailActivity with that row's
 * DrugBean.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DrugListAdapter;
import com.renralin.android.app.bean.DrugBean;
import com.renralin.android.app.bean.DrugDataResponse;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DrugSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.lay_title_left)
	private View lay_title_left;
	
	@ViewInject(R.id.drug_listview)
	private PullToRefreshListView drug_listview;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	/**
	 * One-based page number of the latest request. It is advanced before a load-more and stepped
	 * back if that request fails.
	 */
	private int page = 1;
	
	/**
	 * Holds every loaded result in display order. onItemClick indexes into this list, so it must
	 * match what the adapter shows.
	 */
	private List<DrugBean> list = new ArrayList<DrugBean>();
	private DrugListAdapter drugListAdapter;
	private View mProgressB;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_search_layout);
		ViewUtils.inject(this);
		initView();
		initData();
		getDrugData();
		
	}

	private void getDrugData() {
		String drugName = getIntent().getStringExtra("drugName");
		Parameters par = new Parameters();
		par.put("name", "drug");
		try {
			// The keyword's bytes in the platform charset are reinterpreted as ISO-8859-1 before
			// they are sent.
			par.put("keyword", new String(drugName.getBytes(),"ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		par.put("type", "message");
		par.put("page", page);
		// The page size comes from Constants.PAGE_SIZE; page and rows together select which slice
		// of results is returned.
		par.put("rows", Constants.PAGE_SIZE);
		mProgressB = ProgressDialogUtils.createActivityIndicator(this);
        mProgressB.setVisibility(View.VISIBLE);
		ApiStoreSDK.execute("http://apis.baidu.com/tngou/drug/search", "GET", par,new ApiCallBack() {
			@Override
			public void onSuccess(int status, String responseString) {
				drug_listview.onRefreshComplete();
				mProgressB.setVisibility(View.GONE);
				Gson gson = new Gson();
				DrugDataResponse response = gson.fromJson(responseString, DrugDataResponse.class);
				// A null response or a false status is reported to the user as no drug found.
				if(response != null && response.status){
					if(response != null){
						// Page 1 means a fresh search or a pull-down, so earlier results are
						// dropped before new ones are added.
						if(page ==1){
							list.clear();
						}
						
						// An empty page keeps the existing rows and only tells the user that there
						// is nothing more to load.
						if(response.tngou.size() == 0){
							Utils.showToast("已加载完所有数据了");
						}else{
							list.addAll(response.tngou);
							 drugListAdapter.refreshData(list);
						}
						
					}
				}else{
					Utils.showToast("未找到该种药");
				}
				
			}

			@Override
			public void onComplete() {
			}
			
			@Override
			public void onError(int status, String responseString, Exception e) {
				// Undoes the increment from onPullUpToRefresh, so a retried load-more asks for the
				// same page; page never drops below 1.
				if (page > 1) {
					page--;
				}
				 mProgressB.setVisibility(View.GONE);
				 drug_listview.onRefreshComplete();
			}
		});
	}

	private void initData() {
		drugListAdapter = new DrugListAdapter(this, null);
		drug_listview.setAdapter(drugListAdapter);
	}

	private void initView() {
		tv_title.setText("搜索结果");
		lay_title_left.setOnClickListener(this);
		
		drug_listview.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
		// respectively.
		drug_listview.setMode(PullToRefreshBase.Mode.BOTH);
		
		drug_listview.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lay_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getDrugData();
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		getDrugData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,DrugDetailActivity.class);
		// Position is offset by one for the pull-to-refresh header
		DrugBean drugBean = list.get(position -1);
		intent.putExtra("drugBean", drugBean);
		startActivity(intent);
		
	}
}

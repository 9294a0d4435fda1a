/*
 * Lists drugs from a paged remote API with pull-to-refresh in both directions, and offers a name
 * search. The page field drives paging: a pull down resets it to 1, a pull up increments it, and
 * each getDrugData call requests that page. The success callback either replaces or extends the
 * shared list and hands it to the adapter. Tapping a row opens its detail, and the search icon
 * passes the trimmed name to a separate search screen.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class YaoPinKuActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.lay_title_left)
	private View lay_title_left;
	@ViewInject(R.id.drug_listview)
	private PullToRefreshListView drug_listview;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(R.id.et_search_drug)
	private EditText et_search_drug;

	private DrugListAdapter drugListAdapter;
	/**
	 * One-based page number sent with every request; only a pull down resets it.
	 */
	private int page = 1;
	/**
	 * Holds every page loaded so far; the adapter is refreshed with this same list, and
	 * onItemClick indexes into it.
	 */
	private List<DrugBean> list = new ArrayList<DrugBean>();
	private View mProgressB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaopinkulayout);
		ViewUtils.inject(this);
		initView();
		initData();
		// 请求网络数据
		getDrugData();
	}

	private void getDrugData() {
		/*
		 * 数据请求
		 */
		Parameters para = new Parameters();
		para.put("id", "21");
		// Requests always ask for 20 rows of the current page under a fixed id parameter.
		para.put("page", page);
		para.put("rows", "20");
		// A new indicator view is created for every request and hidden in the callbacks.
		mProgressB = ProgressDialogUtils.createActivityIndicator(YaoPinKuActivity.this);
		mProgressB.setVisibility(View.VISIBLE);
		ApiStoreSDK.execute("http://apis.baidu.com/tngou/drug/list", "GET", para, new ApiCallBack() {

			@Override
			public void onSuccess(int status, String responseString) {
				// Completing the refresh in both onSuccess and onError lets the pull header
				// retract either way.
				drug_listview.onRefreshComplete();
				mProgressB.setVisibility(View.GONE);
				Gson gson = new Gson();
				DrugDataResponse res = gson.fromJson(responseString, DrugDataResponse.class);
				if (res != null && res.status) {
					// Page 1 replaces the contents, while a later page appends. For example, a
					// pull up after 20 rows asks for page 2 and, if it returns 20 more, the list
					// holds 40.
					if (page == 1) {
						list.clear();
					}
					// An empty page leaves the list unchanged, but the page counter stays
					// advanced.
					if (res.tngou.size() == 0) {
						Utils.showToast("已加载完所有数据了");
					} else {
						list.addAll(res.tngou);
						drugListAdapter.refreshData(list);
					}
				} else {
					// This covers a null parse result or a false status flag in the response.
					Utils.showToast("网络连接失败,请稍后重试");
				}
			}

			@Override
			public void onError(int status, String responseString, Exception e) {
				mProgressB.setVisibility(View.GONE);
				drug_listview.onRefreshComplete();
			}

			@Override
			public void onComplete() {
			}
		});
	}

	private void initData() {
		// The adapter starts without data; refreshData supplies the list after the first
		// successful load.
		drugListAdapter = new DrugListAdapter(this,null);
		drug_listview.setAdapter(drugListAdapter);
	}

	private void initView() {
		tv_title.setText("药品库");
		lay_title_left.setOnClickListener(this);
		drug_listview.setOnRefreshListener(this);
		// BOTH mode enables the pull-down and pull-up callbacks below.
		drug_listview.setMode(PullToRefreshBase.Mode.BOTH);
		drug_listview.setOnItemClickListener(this);
		iv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The superclass handles the click first, then this switch handles the title back area and
		// the search icon.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lay_title_left:
			finish();
			break;
		case R.id.iv_search:
			// Trimming makes a name of only spaces count as empty and trigger the warning toast.
			String drugName = et_search_drug.getText().toString().trim();
			if (TextUtils.isEmpty(drugName)) {
				Utils.showToast("药品名称不能为空");
			} else {
				Intent intent = new Intent(YaoPinKuActivity.this, DrugSearchActivity.class);
				intent.putExtra("drugName", drugName);
				startActivity(intent);
			}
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(YaoPinKuActivity.this, DrugDetailActivity.class);
		// position counts the pull-to-refresh header row
		DrugBean drugBean = list.get(position - 1);
		intent.putExtra("drugBean",drugBean);
		startActivity(intent);
	}

}

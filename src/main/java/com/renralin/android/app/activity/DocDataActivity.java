/*
 * Searches a remote literature service and shows paged results in a pull-to-refresh list. On
 * creation it first fetches an access token. getMessage tells the token reply from search replies
 * by comparing the request URL, stores the token and only then wires the search icon. The search
 * box and the hot-topic tags set searchText and reset page to 1, pulls reset or advance page, and
 * searchImdDoc builds each request from searchText, the token and page. A search reply either
 * replaces the shared imdList (page 1) or appends to it, and a tapped row opens a detail screen
 * with that document and the token.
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.ImdDocListAdapter;
import com.renralin.android.app.bean.ImdResultBean;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocDataActivity extends BaseActivity implements TaskGet.CallBack,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	@ViewInject(R.id.rl_hot_search)
	private View rl_hot_search;
	@ViewInject(R.id.lay_title_left)
	private View lay_title_left;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_search_doc)
	private EditText et_search_doc;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(R.id.doc_listview)
	private PullToRefreshListView doc_listview;
	/**
	 * Page number sent as pn; 1 means the next reply replaces imdList, and higher values append to
	 * it.
	 */
	private int page = 1;
	/**
	 * Loading indicator created in getImdToken and toggled by searchImdDoc and getMessage, so
	 * getImdToken must run before any search, as onCreate ensures.
	 */
	private View mProgressB;
	/**
	 * Results accumulated across pages; the adapter is refreshed from this list, and onItemClick
	 * indexes into it.
	 */
	private List<ImdResultBean.Docs> imdList = new ArrayList<ImdResultBean.Docs>();
	private ImdDocListAdapter imdDocListAdapter;
	/**
	 * Null until the user first searches or taps a tag; searchImdDoc uses null to ignore pulls
	 * made before any search.
	 */
	private String searchText;
	/**
	 * Set only by a successful token reply, and passed both to search requests and to the detail
	 * screen.
	 */
	private String imdToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_data_layout);
		ViewUtils.inject(this);
		initView();
		// Requested after the views exist, since getImdToken shows the indicator and its reply
		// sets a listener on iv_search.
		getImdToken();
	}

	private void getImdToken() {
		mProgressB = ProgressDialogUtils.createActivityIndicator(this);
		mProgressB.setVisibility(View.VISIBLE);
		// getMessage compares against this exact string to recognise the token reply, so both
		// places must change together.
		String imdTokenUrl = "http://www.i-md.com/api/v1/auth/get_access_token?username=sampleuser";
		//GET /api/v1/auth/get_access_token?username={USERNAME}
		new TaskGet(imdTokenUrl, this).execute();
	}

	private void initView() {
		tv_title.setText("文献检索");
		lay_title_left.setOnClickListener(this);
		doc_listview.setOnRefreshListener(this);
		// BOTH lets a pull down reload page 1 and a pull up fetch the next page.
		doc_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// Starts with no data; rows appear once getMessage calls refreshData.
		imdDocListAdapter = new ImdDocListAdapter(this,null);
		doc_listview.setAdapter(imdDocListAdapter);
		doc_listview.setOnItemClickListener(this);
	}

	/**
	 * The hot-topic tags are bound here by annotation, while iv_search only gets this listener
	 * after the token arrives, so typed search stays inactive until then.
	 */
	@OnClick({R.id.tv_qincun,R.id.tv_pihu,R.id.tv_xiaoer,R.id.tv_baidian,R.id.tv_shizhen,
		R.id.tv_niupi,R.id.tv_daizhuang,R.id.tv_honban,R.id.tv_huizhi,R.id.tv_tuofa,R.id.tv_sex
	})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_search:
			searchText = et_search_doc.getText().toString().trim();
			// An empty or whitespace-only query shows a toast and returns before the search box
			// and tag panel below are touched.
			if (TextUtils.isEmpty(searchText)) {
				Utils.showToast("检索内容不能为空");
				return;
			}
			// Reset to page 1 so the reply clears the earlier results instead of appending to
			// them.
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_qincun:
			searchText = "青春痘";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_shizhen:
			searchText = "皮炎湿疹";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_xiaoer:
			searchText = "小儿皮肤病";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_baidian:
			searchText = "白癜风";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_niupi:
			searchText = "牛皮癣";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_honban:
			searchText = "红斑狼疮";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_tuofa:
			searchText = "脱发";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_daizhuang:
			searchText = "带状疱疹";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_sex:
			searchText = "性病";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_pihu:
			searchText = "皮肤肿瘤";
			page = 1;
			searchImdDoc();
			break;
		case R.id.tv_huizhi:
			searchText = "灰指甲";
			page = 1;
			searchImdDoc();
			break;
		case R.id.lay_title_left:
			finish();
			break;
		}
		// Runs after every handled case: the box shows the chosen tag text, and the hot-search
		// panel is hidden once a search starts.
		et_search_doc.setText(searchText);
		rl_hot_search.setVisibility(View.GONE);
	}
	
	@Override
	public void getMessage(String url, String content) {
		mProgressB.setVisibility(View.GONE);
		// Only the exact token URL is treated as the token reply; every other URL is handled as a
		// search result.
		if ("http://www.i-md.com/api/v1/auth/get_access_token?username=sampleuser".equals(url)) {
			try {
				JSONObject imdTokenBean = new JSONObject(content);
				// A false status or malformed JSON leaves imdToken unset and shows the same
				// failure toast.
				if (imdTokenBean.getBoolean("status")) {
					imdToken = imdTokenBean.getString("data");
					iv_search.setOnClickListener(this);
				} else {
					Utils.showToast("访问网络失败,请稍后重试");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showToast("访问网络失败,请稍后重试");
			}
		} else {
			// Ends the pull animation before parsing, so the list does not stay in its refreshing
			// state whatever the reply holds.
			doc_listview.onRefreshComplete();
			ImdResultBean imdResultBean = new Gson().fromJson(content, ImdResultBean.class);
			// The null check covers a body that Gson maps to null; a false status shows the
			// no-results toast and keeps the current list.
			if (imdResultBean != null && imdResultBean.status) {
				// Example: a pull up after the first page sends pn=2, and its docs are appended
				// after the first page's rows.
				if (page == 1) {
					imdList.clear();
				}
				imdList.addAll(imdResultBean.data.docs);
				imdDocListAdapter.refreshData(imdList);
			} else {
				Utils.showToast("未检索到相关文献");
			}
		}
	}

	private void searchImdDoc() {
		if (searchText == null) {// 尚未检索时下拉/上拉
			// Completing the refresh here stops the spinner that a pull started, even though no
			// request is sent.
			doc_listview.onRefreshComplete();
			return;
		}
		mProgressB.setVisibility(View.VISIBLE);
		String query;
		try {
			// Percent-encodes the query, including the non-ASCII tag text; UTF-8 support is
			// required in every Java runtime, so the catch is not expected to run.
			query = URLEncoder.encode(searchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// page is formatted with %s, so page 3 gives pn=3.
		String searchUrl = String.format("http://www.i-md.com/api/v1/docs?access_token=%s&q=%s&src=cn&pn=%s",imdToken,query,page);
		new TaskGet(searchUrl, this).execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		searchImdDoc();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the request so that the reply is appended rather than replacing the
		// list.
		page += 1;
		searchImdDoc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		ImdResultBean.Docs docs = imdList.get(position - 1);
		Intent intent = new Intent(this, ImdDocDetailActivity.class);
		intent.putExtra("docs", docs);
		intent.putExtra("imdToken", imdToken);
		startActivity(intent);
	}
}

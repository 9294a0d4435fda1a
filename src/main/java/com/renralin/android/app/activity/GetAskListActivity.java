/*
 * Shows a paged list of consultations fetched by POST, with pull-down to reload and pull-up to
 * append. The "type" extra is sent as the status field and also chooses the title. It is mapped to
 * owner: "1" becomes "0" and any other value becomes "1". getAskData sends status, page, a fixed
 * page size of 10 and owner as multipart parts, with the user's token in a header. Its callback
 * clears askList when page is 1 and otherwise appends. Tapping a row opens ChatPage for that
 * consultation, and coming back from it reloads page 1.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gotye.api.GotyeUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.AskContentAdapter;
import com.renralin.android.app.bean.AskContentBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.qinjia.act.ChatPage;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GetAskListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private TextView tv_title;
	private PullToRefreshListView plv_listview;
	private HttpUtils http;
	private List<AskContentBean> askList;
	private AskContentAdapter askContentAdapter;
	private String owner;
	/**
	 * The page number starts at 1. Pull-down and onActivityResult reset it, and pull-up increments
	 * it before requesting. Nothing rolls it back after a failed or empty page.
	 */
	private int page = 1;
	private String sourceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asklist);
		sourceType = getIntent().getStringExtra("type");
		// owner is set only when a type was supplied, and is otherwise still null when the request
		// is built.
		if (!TextUtils.isEmpty(sourceType)) {
			if (sourceType.equals("1")) {
				owner = "0";// 未回复的问题传0
			} else {
				owner = "1";// 已经回复的问题传1
			}
		}
		initView();
		getAskData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (sourceType.equals("1")) {
			tv_title.setText("抢答列表");
		} else if (sourceType.equals("2")) {
			tv_title.setText("未完成回复");
		} else {
			tv_title.setText("已完成回复");
		}
		findViewById(R.id.lay_title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GetAskListActivity.this.finish();
					}
				});
		plv_listview = (PullToRefreshListView) findViewById(R.id.plv_listview);
		// BOTH enables both gestures: pulling down calls onPullDownToRefresh and pulling up calls
		// onPullUpToRefresh.
		plv_listview.setMode(PullToRefreshBase.Mode.BOTH);
		plv_listview.setOnRefreshListener(this);
		askList = new ArrayList<AskContentBean>();
		plv_listview.setOnItemClickListener(this);
		// The adapter keeps this same askList, and the callback changes it in place before
		// notifying. Replacing the list object would disconnect the adapter.
		askContentAdapter = new AskContentAdapter(this, askList, sourceType);
		plv_listview.setAdapter(askContentAdapter);
	}

	private void getAskData() {
		mProgressBar.setVisibility(View.VISIBLE);
		try {
			RequestParams params = new RequestParams();

			// Every part is a plain text body built with the shared boundary and the platform
			// default charset.
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.STRICT,
					Constants.BOUNDARY,
					Charset.defaultCharset());
			multipartEntity.addPart("status", new StringBody(sourceType));
			multipartEntity.addPart("pagesize", new StringBody("10"));
			multipartEntity.addPart("page",
					new StringBody(page + ""));
			multipartEntity.addPart("owner", new StringBody(owner));
			params.setBodyEntity(multipartEntity);
			params.addHeader("U2_TOKEN",
					MyApplication.getUserInfo().token);
			http = new HttpUtils();

			// A cache expiry of 0 makes every page come from the server, so a refresh never shows
			// stale results. The timeout is 30 seconds.
			http.configCurrentHttpCacheExpiry(0l);
			http.configTimeout(30 * 1000);
			String url = "http://www.skincare.example:8080/api/rest/v1/listConsult";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String msg) {

							mProgressBar.setVisibility(View.GONE);
							// Every outcome (failure, stop or success) calls onRefreshComplete so
							// the pull indicator is released.
							plv_listview.onRefreshComplete();
						}

						@Override
						public void onStopped() {
							mProgressBar.setVisibility(View.GONE);
							plv_listview.onRefreshComplete();
							super.onStopped();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.result);
							plv_listview.onRefreshComplete();
							try {
								if (ResultUtil.isSuccess(responseInfo.result)) {
									Gson gson = new Gson();
									ResponseBean.AskContentResponse askContentResponse = gson
											.fromJson(responseInfo.result,
													ResponseBean.AskContentResponse.class);
									// Clearing only on page 1 makes a pull-down replace the list
									// and a pull-up extend it. An empty page keeps the current
									// rows and only shows a toast. After such a pull-up, page
									// stays one past the last real page.
									if (page == 1) {
										askList.clear();
										askContentAdapter
												.notifyDataSetChanged();
									}
									if (askContentResponse.data.size() > 0)
									{
									askList.addAll(askContentResponse.data);
									askContentAdapter.notifyDataSetChanged();
									}else 
									{
										Utils.showToast("已加载完全部数据了");
									}
								}else{
									Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
								}
							} catch (Exception e) {
								// Malformed JSON or a missing data field lands here, while the bar
								// is still hidden below.
								Utils.showToast("连接服务器失败");
							}
							mProgressBar.setVisibility(View.GONE);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新监听接口
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getAskData();
	}

	/**
	 * 上拉加载更多监听接口
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		getAskData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The refreshable list reports positions offset by its header row, so tapping the first
		// item gives position 1, which is index 0 in askList.
		AskContentBean askContentBean = askList.get(position - 1);
		Intent intent = new Intent(this, ChatPage.class);
		intent.putExtra("askBean", askContentBean);
		// The chat target is built from the consultation's userConversationId. sourceType is
		// passed along so the chat page knows which list the question came from.
		GotyeUser gotyeUser = new GotyeUser(askContentBean.userConversationId);
		intent.putExtra("user", gotyeUser);// 把好友的信息传给聊天的页面
		intent.putExtra("sourceType", sourceType);// 传输问题所在的哪个列表
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page 1 whatever the result code, so any change made in the chat shows up in the
		// list.
		page = 1;
		getAskData();
	}
}

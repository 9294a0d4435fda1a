/*
 * Shows account transfer log entries page by page. It loads the bill passed as the "bean" extra,
 * or the current month when there is none, by sending settleId "0". Pulling down resets the cursor
 * fromId to "0" and reloads, and pulling up uses the last item's id as the cursor. loadData sends
 * only while the progress bar is hidden. getMessage replaces or appends the page depending on
 * fromId, then always ends the pull animation and hides the bar.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.AccTransferLogListAdapter;
import com.renralin.android.app.bean.BillBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BillDetailActivity extends BaseActivity implements
	TaskGet.CallBack, PullToRefreshBase.OnRefreshListener2<ListView> {
    
    /** View */
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    
    /** Data */
    private BillBean billBean ;
    /**
     * Paging cursor: "0" asks for the first page, and any other value is the id of the last loaded
     * item.
     */
    private String fromId = "0";
    
    private AccTransferLogListAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_bill_detail);
	
	ViewUtils.inject(this);
	billBean = (BillBean) getIntent().getSerializableExtra("bean");
	
	if (billBean == null) {
	    initMiddleTitle("当月业绩");
	}else{
	    initMiddleTitle("账单详情");
	}
	createProgressBar();
	
	mAdapter = new AccTransferLogListAdapter(this);
	
	mListView.setAdapter(mAdapter);
	// BOTH enables pull-down reload and pull-up paging.
	mListView.setMode(PullToRefreshBase.Mode.BOTH);
	mListView.setOnRefreshListener(this);
	
	loadData();
    }
    
    /**
     * 加载数据
     */
    private void loadData() {
	// While a request is in flight, a new pull sends nothing; the pending reply still ends the
	// pull animation.
	if (mProgressBar.getVisibility() == View.GONE) {
	    mProgressBar.setVisibility(View.VISIBLE);
	    if (billBean == null) {
		// Both branches send settleFlag "1" and differ only in settleId: "0" here, the bill's id
		// below.
		new TaskGet(String.format("http://www.server.example:8080/mtp/queryAcctTransferLog.htm?settleId=%s&settleFlag=%s&fromId=%s&size=%s",
				"0", "1", fromId,
				Constants.PAGE_SIZE), this).execute();
	    } else {
		new TaskGet(String.format("http://www.server.example:8080/mtp/queryAcctTransferLog.htm?settleId=%s&settleFlag=%s&fromId=%s&size=%s",
				billBean.id, "1", fromId,
				Constants.PAGE_SIZE), this).execute();
		
	    }
	}
    }
    
    @Override
    public void getMessage(String url, String content) {
	try {
	    ResponseBean.AccTransferLogListResponse response = new Gson().fromJson(
	    	content, ResponseBean.AccTransferLogListResponse.class);	    
		// fromId "0" marks the first page, which replaces the list and may show the empty view.
		// Any other fromId appends the page. A failed request shows the server's message instead.
		if (!ResultUtil.isSuccess(content)) {
		    Utils.showToast(ResultUtil.getResultMsg(content));
		} else if(TextUtils.equals(fromId, "0")){
		    mAdapter.setList(response.data);
		    if (mAdapter.getCount() == 0) {
			View emptyView = getLayoutInflater().inflate(
				R.layout.layout_empty_view, null);
			
			TextView emptyText = (TextView) emptyView
				.findViewById(R.id.empty_text);
			emptyText.setText("当月没有业绩，加油哦");

			mListView.setEmptyView(emptyView);
		    }
		}else{
		    // The page is appended as received, with no check for items already in the list.
		    mAdapter.getList().addAll(response.data);
		}
		mAdapter.notifyDataSetChanged();
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Ends the pull animation on success, failure or exception alike.
	mListView.onRefreshComplete();
	mProgressBar.setVisibility(View.GONE);
    }
    
    @Override
    @OnClick({ R.id.left_title_layout  })
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.left_title_layout:
	    finish();
	    break;
	default:
	    break;
	}
	super.onClick(v);
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	// Resetting the cursor makes getMessage replace the list rather than append to it.
	fromId = "0";
	loadData();
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	try {
	// The last loaded item's id is the cursor for the next page. On an empty list, get(-1) throws,
	// no request is sent and the pull ends here.
	fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
	
	loadData();	} catch (Exception e) {
	e.printStackTrace();
	// No request was sent, so no reply will arrive to end the pull animation; it is ended here.
	mListView.onRefreshComplete();
	}
    }
}

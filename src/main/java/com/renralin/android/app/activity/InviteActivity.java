/*
 * Lists the expert-group invitations waiting for this user and lets them accept or refuse each
 * one. onCreate sets up the adapter with pull-to-refresh disabled and registers a listener for the
 * row buttons. It then creates the progress bar and calls loadData, whose reply reaches
 * getMessage; that filters the entries and hands them to the adapter. Accepting or refusing sends
 * a request with status 2 or 3 for the row's userId. On success the row is removed, and an
 * empty-state view appears once none remain. mProgressBar's visibility also serves as a busy flag
 * for loadData.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.ExpertGroupListAdapter;
import com.renralin.android.app.adapter.OnClickListener;
import com.renralin.android.app.bean.ExpertGroupBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * Function: 邀请
 */
public class InviteActivity extends BaseActivity implements TaskGet.CallBack {
	@ViewInject(R.id.mListView) private PullToRefreshListView mListView;
	private ExpertGroupListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		ViewUtils.inject(this);
		initMiddleTitle("邀请");
		mAdapter = new ExpertGroupListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter.setOnClickListener(new OnClickListener() {

			@Override
			public void OnClickListener(int resId, int position) {
				try {
					String url="";
					// The bean is captured as a final reference, so the callback removes that same
					// object even if row positions change before the reply arrives.
					final ExpertGroupBean bean = mAdapter.getList().get(position);
					switch (resId) {
					case R.id.refuse_btn:
						url = String.format("http://www.skinclinic.example:8080/mtp/accptOrRejectJoinExpertGroup.htm?userId=%s&status=3", bean.userId);
						break;
					case R.id.agree_btn:
						url = String.format("http://www.skinclinic.example:8080/mtp/accptOrRejectJoinExpertGroup.htm?userId=%s&status=2", bean.userId);
						break;
					}
					// The bar stays visible while the request runs and is hidden at the end of the
					// callback, whatever the result.
					mProgressBar.setVisibility(View.VISIBLE);
					TaskGet get = new TaskGet(url, new TaskGet.CallBack() {
						
						@Override
						public void getMessage(String url, String content) {
							try {
								if(ResultUtil.isSuccess(content)){
									// The row is removed by object rather than by index, which
									// matches the captured bean.
									mAdapter.getList().remove(bean);
									// The empty-state view is attached only when this removal
									// leaves the list empty.
									if(mAdapter.getCount()==0){
										View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
										TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
										emptyText.setText("您当前还没有任何邀请需要您处理");
										mListView.setEmptyView(emptyView);
									}
									mAdapter.notifyDataSetChanged();
								}else{
									Utils.showToast(ResultUtil.getResultMsg(content));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressBar.setVisibility(View.GONE);
						}
					});
					get.execute();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// loadData reads mProgressBar's visibility, so the bar must be created before loadData is
		// called.
		createProgressBar();
		loadData();
	}

	
	private void loadData(){
		// A request is sent only while the bar is GONE, so a call made while a load is showing as
		// in progress does nothing.
		if(mProgressBar.getVisibility()==View.GONE){
			mProgressBar.setVisibility(View.VISIBLE);
			// The query starts at 0 with size 100, and no later pages are ever requested.
			String url = "http://www.skinclinic.example:8080/mtp/myJoinExpertGroupList.htm" + "?fromId=0&size=100";
			TaskGet taskGet = new TaskGet(url, this);
			taskGet.execute();
		}
	}
	
	
	@Override
	@OnClick({R.id.left_title_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:finish();break;
		}
		super.onClick(v);
	}
	

	@Override
	public void getMessage(String url, String content) {
		try {
			if(ResultUtil.isSuccess(content)){
				ResponseBean.ExpertGroupListRepsponse bean = new Gson().fromJson(content, ResponseBean.ExpertGroupListRepsponse.class);
				ArrayList<ExpertGroupBean> arrayList = new ArrayList<ExpertGroupBean>();
				for (ExpertGroupBean info : bean.data) {
					// Only entries with status 1 and type 0 are kept. For example, an entry with
					// status 2 or type 1 is dropped. Kept entries are marked as not the user's own
					// group.
					if(info.status==1 && info.type==0){
						info.isMyGroup = false;
						arrayList.add(info);
					}
				}
				// The adapter's list is replaced as a whole rather than appended to.
				mAdapter.setList(arrayList);
				if(mAdapter.getCount()==0){
					View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
					TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
					emptyText.setText("您当前还没有任何邀请需要您处理");
					mListView.setEmptyView(emptyView);
				}
			}else{
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bar is hidden on every path, including exceptions, so loadData can send again
		// afterwards.
		mProgressBar.setVisibility(View.GONE);
	}
	

}

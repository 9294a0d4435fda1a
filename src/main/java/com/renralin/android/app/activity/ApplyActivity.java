/*
 * Lists pending expert-group applications and lets the user accept or refuse each one. onCreate
 * wires the adapter and its button callback, then loadData fetches up to 100 members. getMessage
 * keeps only entries with status 1 and type 1. Tapping agree or refuse sends a status of 2 or 3
 * for that user and, on success, drops the row locally without reloading. The progress bar is
 * shown before each request and hidden when its callback finishes.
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

public class ApplyActivity extends BaseActivity implements TaskGet.CallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        ViewUtils.inject(this);
        initMiddleTitle("申请");
        mAdapter = new ExpertGroupListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, so the list is loaded once when the screen opens.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(int resId, int position) {
                try {
                    // The bean is captured as final so the network callback removes exactly this
                    // item, even if positions shift before the reply arrives.
                    final ExpertGroupBean bean = mAdapter.getList().get(position);
                    String url = "";
                    // agree sends status=2 and refuse sends status=3, both keyed by the
                    // applicant's userId.
                    switch (resId) {
                        case R.id.refuse_btn:
                            url = String.format("http://api.example:8080/mtp/updExpertGroupMemberStatus.htm?userId=%s&status=3", bean.userId);
                            break;
                        case R.id.agree_btn:
                            url = String.format("http://api.example:8080/mtp/updExpertGroupMemberStatus.htm?userId=%s&status=2", bean.userId);
                            break;
                    }
                    mProgressBar.setVisibility(View.VISIBLE);
                    new TaskGet(url, new TaskGet.CallBack() {
                        @Override
                        public void getMessage(String url, String json) {
                            try {
                                if (ResultUtil.isSuccess(json)) {
                                    // On success the row is removed locally instead of reloading;
                                    // when the last one goes, the empty-state view with its
                                    // message is attached before the adapter is notified.
                                    mAdapter.getList().remove(bean);
                                    if (mAdapter.getCount() == 0) {
                                        View v = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
                                        ((TextView) v.findViewById(R.id.empty_text)).setText("您当前还没有任何申请需要您处理");
                                        mListView.setEmptyView(v);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Utils.showToast(ResultUtil.getResultMsg(json));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Hidden on every outcome, including exceptions and server rejections.
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs after the listener setup but before loadData, which reads mProgressBar.
        createProgressBar();
        loadData();
    }

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    //问诊专家列表数据适配器
    private ExpertGroupListAdapter mAdapter;

    private void loadData() {
        // Skips the fetch while another request keeps the progress bar visible.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Requests up to 100 entries starting from 0; the reply arrives in this activity's own
            // getMessage, since it implements TaskGet.CallBack.
            new TaskGet("http://api.example:8080/mtp/getExpertGroupMemberList.htm?fromId=0&size=100", this).execute();
        }
    }

    @OnClick({R.id.left_title_layout})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
        }
        super.onClick(view);
    }

    @Override
    public void getMessage(String url, String json) {
        try {
            if (ResultUtil.isSuccess(json)) {
                ResponseBean.ExpertGroupListRepsponse response = new Gson().fromJson(json, ResponseBean.ExpertGroupListRepsponse.class);
                ArrayList<ExpertGroupBean> list2Show = new ArrayList<>();
                //查询出正在审核中的申请列表
                for(ExpertGroupBean bean : response.data){
                    // Only entries with status 1 and type 1 are kept, and each is marked isMyGroup
                    // before display.
                    if(bean.status==1&&bean.type==1){
                        bean.isMyGroup=true;
                        list2Show.add(bean);
                    }
                }
                mAdapter.setList(list2Show);
                //如果没有数据，则进行特别的提示
                if (mAdapter.getCount() == 0) {
                    View v = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
                    ((TextView) v.findViewById(R.id.empty_text)).setText("您当前还没有任何申请需要您处理");
                    mListView.setEmptyView(v);
                }
            } else {
                Utils.showToast(ResultUtil.getResultMsg(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always hidden here, so loadData can run again.
        mProgressBar.setVisibility(View.GONE);
    }
}

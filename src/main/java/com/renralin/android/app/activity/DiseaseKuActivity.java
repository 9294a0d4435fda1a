/*
 * Lists diseases page by page from a remote API in a pull-to-refresh list and opens
 * DiseaseDetailActivity for a tapped row. Pulling down resets to page 1, and the success callback
 * clears the stored rows before adding; pulling up asks for the next page and appends. The list
 * field is the single copy of loaded rows, handed to the adapter on every success and indexed on
 * item clicks.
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
import com.renralin.android.app.adapter.DiseaseListAdapter;
import com.renralin.android.app.bean.DiseaseBean;
import com.renralin.android.app.bean.DiseaseDataResponse;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病库
 */
public class DiseaseKuActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.disease_listview)
    private PullToRefreshListView disease_listview;

    private DiseaseListAdapter diseaseListAdapter;
    private View mProgressB;
    /**
     * One-based page number sent with each request; pull-down resets it, pull-up advances it, and
     * a failed request steps it back.
     */
    private int page = 1;
    private List<DiseaseBean> list = new ArrayList<DiseaseBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_ku);
        ViewUtils.inject(this);
        initView();
        initData();
        getDisData();
    }

    /**
     * 获取疾病库数据
     */
    private void getDisData() {
        Parameters para = new Parameters();
        // The category id and the page size of 20 rows are fixed; only the page number changes
        // between calls.
        para.put("id", "33");
        para.put("page", page);
        para.put("rows", "20");
        // Each request creates a fresh indicator and keeps it in mProgressB so the callbacks can
        // hide it.
        mProgressB = ProgressDialogUtils.createActivityIndicator(DiseaseKuActivity.this);
        mProgressB.setVisibility(View.VISIBLE);
        ApiStoreSDK.execute("http://apis.baidu.com/tngou/disease/department", "GET", para, new ApiCallBack() {
            @Override
            public void onSuccess(int status, String responseString) {
                // Stops the pull animation whichever direction started the request.
                disease_listview.onRefreshComplete();
                mProgressB.setVisibility(View.GONE);
                Gson gson = new Gson();
                DiseaseDataResponse response = gson.fromJson(responseString, DiseaseDataResponse.class);
                if (response != null) {
                    if (page == 1) {//下拉第一执行的话先清空
                        list.clear();
                    }
                    // An empty page leaves the rows as they are and only shows a toast; page keeps
                    // its advanced value.
                    if (response.list.size() == 0) {
                        Utils.showToast("已加载完所有数据了");
                    } else {
                        list.addAll(response.list);
                        diseaseListAdapter.refreshData(list);
                    }
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int status, String responseString, Exception e) {
                // Rolls the page back so the next pull-up asks for the same page again; e.g. a
                // failed request for page 3 sets page to 2, and the following pull-up requests 3
                // again. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                mProgressB.setVisibility(View.GONE);
                disease_listview.onRefreshComplete();
            }
        });
    }

    private void initView() {
        tv_title.setText("皮肤病疾病库");
        findViewById(R.id.lay_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        disease_listview.setOnRefreshListener(this);
        // BOTH enables pulls at both ends, routing them to onPullDownToRefresh and
        // onPullUpToRefresh.
        disease_listview.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initData() {
        diseaseListAdapter = new DiseaseListAdapter(this, null);
        disease_listview.setAdapter(diseaseListAdapter);
        disease_listview.setOnItemClickListener(this);
    }

    /**
     * 下拉
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getDisData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page++;
        getDisData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DiseaseDetailActivity.class);
        // The list view's first position is taken by a header row, so position 1 maps to index 0
        // of list; the bean goes out under the key that DiseaseDetailActivity reads.
        DiseaseBean diseaseBean = list.get(position - 1);
        intent.putExtra("disBean", diseaseBean);
        startActivity(intent);
    }
}

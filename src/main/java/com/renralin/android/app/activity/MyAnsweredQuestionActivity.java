/*
 * Lists the questions this user replied to, paged by fromId. loadData sends one request at a time,
 * using the progress bar's visibility as the busy flag. getMessage either replaces the adapter's
 * list (fromId "0", pull-down) or appends to it (pull-up, where fromId is the id of the last row).
 * It then ends the refresh and hides the bar so the next load is allowed.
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
import com.renralin.android.app.adapter.QuestionListAdapter;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyAnsweredQuestionActivity
        extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, TaskGet.CallBack {
    /**
     * Paging cursor: "0" asks for the first page and also tells getMessage to replace the list
     * rather than append to it.
     */
    private String fromId = "0";
    private QuestionListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answered_question);
        ViewUtils.inject(this);
        initMiddleTitle("我回复的提问");
        // This must come before loadData(), which reads mProgressBar's visibility.
        createProgressBar();
        mAdapter = new QuestionListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        loadData();
    }

    private void loadData() {
        // While the bar is visible a request is already running, so a second pull is ignored here.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            new TaskGet(String.format("http://www.skinapp.example:8080/mtp/queryMyReplyQuestionList.htm?fromId=%s&size=%s",
                    fromId, Constants.PAGE_SIZE), this).execute();
        }
    }

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fromId = "0";
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            // With 20 rows loaded, the id of row 19 becomes the cursor for the next page. On an
            // empty list get(-1) throws, and the catch ends the refresh animation instead.
            fromId = (mAdapter.getList().get(mAdapter.getCount() - 1)).id;
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
            mListView.onRefreshComplete();
        }
    }

    @Override
    @OnClick({
            R.id.left_title_layout
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            if (ResultUtil.isSuccess(content)) {
                ResponseBean.QuestionListResponse response = new Gson().fromJson(content, ResponseBean.QuestionListResponse.class);
                if (TextUtils.equals(fromId, "0")) {
                    mAdapter.setList(response.data);
                    // The empty view is attached only when a first page comes back with no rows.
                    if (mAdapter.getCount() == 0) {
                        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
                        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("没有病人，加油哦");
                        mListView.setEmptyView(emptyView);
                    }
                } else {
                    mAdapter.getList().addAll(response.data);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // A non-success result leaves the current list untouched and shows the server's
                // message.
                Utils.showToast(ResultUtil.getResultMsg(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls sit outside the try, so the pull indicator stops and the busy flag clears
        // even on a parse error.
        mListView.onRefreshComplete();
        mProgressBar.setVisibility(View.GONE);
    }
}

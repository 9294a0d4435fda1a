/*
 * Opens a screen titled with the "doctorName" extra plus a doctor suffix, then calls loadData with
 * the "appId" extra, which shows the progress bar. As a TaskGet.CallBack, getMessage receives a
 * request path and response body, which it leaves unhandled.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TalkListActivity extends BaseActivity implements TaskGet.CallBack {

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_list);
        ViewUtils.inject(this);
        String doctorName = getIntent().getStringExtra("doctorName");
        String appId = getIntent().getStringExtra("appId");
        // When the extra is missing, string concatenation puts the literal text "null" into the
        // title.
        initMiddleTitle(doctorName + " 医生");
        loadData(appId);
    }

    private void loadData(String appId) {
        mProgressBar.setVisibility(View.VISIBLE);
        
    }

    @Override
    public void getMessage(String requestPath, String responseBody) {
    }
}

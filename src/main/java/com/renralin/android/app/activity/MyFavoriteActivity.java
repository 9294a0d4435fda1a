/*
 * Lists the doctors the user follows, using a single request for up to 100 entries starting at
 * fromId 0, with pulling disabled. Tapping a row opens DoctorDetailActivity with the tapped
 * DoctorBean. The progress bar doubles as a busy flag: loadData only sends when the bar is hidden,
 * and getMessage hides it again after handling the reply.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DoctorListAdapter;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyFavoriteActivity
        extends BaseActivity
        implements TaskGet.CallBack, AdapterView.OnItemClickListener {
    private DoctorListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        ViewUtils.inject(this);
        initMiddleTitle("我关注的医生");
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new DoctorListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        // Because the guard reads mProgressBar, the bar must already exist when onCreate reaches
        // loadData.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            new TaskGet("http://www.skinapp.example:8080/mtp/getMyConcernsDoctorList.htm?fromId=0&size=100",
                    this).execute();
        }
    }

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;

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
            // No success check is made here: the body is parsed directly, and whatever data it
            // holds replaces the list. A malformed body throws, and the list stays as it was.
            ResponseBean.DoctorListResponse response = new Gson().fromJson(content, ResponseBean.DoctorListResponse.class);
            mAdapter.setList(response.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the busy flag clears even after a parse failure.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Position is shifted down by one before indexing. Position 0 or a position past the
            // list throws and is caught, so nothing opens.
            DoctorBean doctorBean = mAdapter.getList().get(position-1);
            Intent intent=new Intent(this,DoctorDetailActivity.class);
            intent.putExtra("bean",doctorBean);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a doctor's weekly visit schedule as a list, lets the doctor reassign one entry's hospital
 * and branch, and sends the whole list back to the server. Loading starts in onCreate through a
 * TaskGet request whose reply arrives in getMessage, which fills DoctorScheduleListAdapter.
 * Tapping a row opens HospitalManagerActivity for a result, and onActivityResult writes the chosen
 * hospital into that row. submit posts the adapter's list. The visibility of mProgressBar is
 * shared state that acts as a busy flag, so only one request runs at a time.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DoctorScheduleListAdapter;
import com.renralin.android.app.bean.DoctorCalendarBean;
import com.renralin.android.app.bean.FrequentHospitalBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * @title 出诊日程表
 */
public class ScheduleManageActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener {
    /**
     * Injected by ViewUtils.inject, so it is null until onCreate has called inject.
     */
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.right_title)
    public TextView rightTitleView;

    /**
     * Holds the only copy of the schedule list; loading, editing and submitting all read or
     * replace its list.
     */
    private DoctorScheduleListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_manage);
        // Must run before any injected view is used, and createProgressBar must run before
        // loadData, which reads mProgressBar.
        ViewUtils.inject(this);
        initMiddleTitle("出诊日程表");
        createProgressBar();

        mAdapter = new DoctorScheduleListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, so data is loaded only once, from onCreate.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);

        loadData();
    }

    /**
     * 点击事件监听
     */
    @OnClick({R.id.left_title_layout, R.id.right_title})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.right_title:
                submit();
                break;
        }
        // The base class still gets every click after the local cases are handled.
        super.onClick(v);
    }

    private void loadData() {
        // A visible progress bar means a request is already running, so a second call does nothing
        // until the callback hides it again.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            new TaskGet(String.format("http://www.clinic-app.example:8080/mtp/getDoctorCalendar.htm?doctorId=%s", MyApplication.getCurrentUserId()), this).execute();
        }
    }

    /**
     * 提交数据
     */
    private void submit() {
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Builds three parallel comma-joined lists in adapter order, one value per entry, so
            // the n-th items belong together; for example, hospitalIds 3 and 5 give "3,5". An
            // empty list sends three empty parameters.
            StringBuffer hospitalIds = new StringBuffer();
            StringBuffer branchIds = new StringBuffer();
            StringBuffer workFlags = new StringBuffer();
            for (DoctorCalendarBean doctorCalendarBean : mAdapter.getList()) {
                if (hospitalIds.length() > 0) hospitalIds.append(",");
                hospitalIds.append(doctorCalendarBean.hospitalId);

                if (branchIds.length() > 0) branchIds.append(",");
                branchIds.append(doctorCalendarBean.branchId);

                if (workFlags.length() > 0) workFlags.append(",");
                workFlags.append(doctorCalendarBean.workFlag);
            }
            // The result is handled by this inner callback, not by the activity's getMessage,
            // which only parses calendar lists.
            new TaskGet(String.format("http://www.clinic-app.example:8080/mtp/setDoctorCalendar.htm?hospital=%s&branch=%s&workFlag=%s", hospitalIds.toString(), branchIds.toString(), workFlags.toString()), new TaskGet.CallBack() {
                @Override
                public void getMessage(String url, String content) {
                    try {
                        // On success the screen closes; otherwise the server's message is shown
                        // and the screen stays open for another try.
                        if (ResultUtil.isSuccess(content)) {
                            Utils.showToast("出诊日期设置成功");
                            finish();
                        } else {
                            Utils.showToast(ResultUtil.getResultMsg(content));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared on every path, including a parse exception, so the busy guard never
                    // stays locked.
                    mProgressBar.setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            // A malformed reply or a null data field throws here, and the catch shows the
            // network-failure toast.
            ResponseBean.DoctorCalendarListResponse response = new Gson().fromJson(content, ResponseBean.DoctorCalendarListResponse.class);
            // With no saved schedule, a default list is built: two entries (dayFlag 1 and 2) for
            // each week value from 1 to 7, 14 entries in all, with workFlag 1 for weeks 1 to 5 and
            // 0 for weeks 6 and 7.
            if (response.data.size() == 0) {
                ArrayList<DoctorCalendarBean> list = new ArrayList<DoctorCalendarBean>();
                list.add(createCalendar(1, 1, 1));
                list.add(createCalendar(1, 2, 1));
                list.add(createCalendar(2, 1, 1));
                list.add(createCalendar(2, 2, 1));
                list.add(createCalendar(3, 1, 1));
                list.add(createCalendar(3, 2, 1));
                list.add(createCalendar(4, 1, 1));
                list.add(createCalendar(4, 2, 1));
                list.add(createCalendar(5, 1, 1));
                list.add(createCalendar(5, 2, 1));
                list.add(createCalendar(6, 1, 0));
                list.add(createCalendar(6, 2, 0));
                list.add(createCalendar(7, 1, 0));
                list.add(createCalendar(7, 2, 0));
                mAdapter.setList(list);
            } else {
                mAdapter.setList(response.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast("网络连接失败,请稍后重试");
        }
        // Runs after both success and failure, which releases the guard in loadData and submit.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Each default entry takes its hospital and branch from the current user's profile, so every
     * entry starts at the same place.
     */
    private DoctorCalendarBean createCalendar(int week, int dayFlag, int workFlag) {
        UserInfoBean userInfoBean = MyApplication.getUserInfo();
        DoctorCalendarBean doctorCalendarBean = new DoctorCalendarBean();
        doctorCalendarBean.week = week;
        doctorCalendarBean.dayFlag = dayFlag;
        doctorCalendarBean.workFlag = workFlag;
        doctorCalendarBean.hospitalId = userInfoBean.hospitalId;
        doctorCalendarBean.hospitalName = userInfoBean.hospital;
        doctorCalendarBean.branchName = userInfoBean.branch;
        doctorCalendarBean.branchId = userInfoBean.branchId;
        return doctorCalendarBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; a cancelled pick leaves the row as it was.
        if (RESULT_OK == resultCode) {
            try {
                // A null data Intent or a missing extra throws here and is swallowed by the catch,
                // leaving the list unchanged.
                FrequentHospitalBean frequentHospitalBean = (FrequentHospitalBean) data.getSerializableExtra("bean");
                // Defaults to 0, so a result with no position edits the first entry.
                int position = data.getIntExtra("position", 0);

                // The position comes from onItemClick and was already shifted to an adapter index.
                DoctorCalendarBean doctorCalendarBean = mAdapter.getList().get(position);
                doctorCalendarBean.hospitalId = frequentHospitalBean.hospitalId;
                doctorCalendarBean.hospitalName = frequentHospitalBean.hospitalName;
                doctorCalendarBean.branchId = frequentHospitalBean.branchId;
                doctorCalendarBean.branchName = frequentHospitalBean.branchName;
                //医生上班
                doctorCalendarBean.workFlag = 1;

                // Only the edited row's fields change, so notifying the adapter is enough to
                // redraw it.
                mAdapter.notifyDataSetChanged();
                // The right title becomes the submit label only after an edit, which signals that
                // there are changes to send.
                rightTitleView.setText("提交");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(this, HospitalManagerActivity.class);
            //扣除头部
            intent.putExtra("position", position - 1);
            // Request code 0 is not checked when the result comes back.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

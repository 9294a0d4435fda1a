/*
 * Shows the signed-in user's bill history under a header with avatar, nickname and account
 * balance. onCreate fills the header from MyApplication.getUserInfo(), then fires two independent
 * requests, each with its own callback. One loads the first page of settlement records into the
 * adapter, and the other reads the balance. Pulling is disabled and fromId never changes, so only
 * that first page of Constants.PAGE_SIZE entries is ever fetched. Tapping a row opens
 * BillDetailActivity with the matching BillBean.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.BillListAdapter;
import com.renralin.android.app.bean.BillBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class MyBillListActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener {
    private String fromId = "0";
    private BillListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill_list);
        ViewUtils.inject(this);
        initMiddleTitle("我的账单");
        // The user info is read without a null check, so it must be present before this screen
        // opens.
        UserInfoBean userInfoBean = MyApplication.getUserInfo();
        ImageLoader.getInstance().displayImage(userInfoBean.avatar, doctorAvatarView, Utils.getDefaultOptionsWithAvatar());
        doctorNameView.setText(userInfoBean.nickName);
        // DISABLED turns off both pull directions, so no refresh listener is registered.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new BillListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Nothing here orders the two requests, and their callbacks touch different views, so
        // either may finish first. Neither touches the progress bar.
        loadData();
        getMyBalance();
    }

    private void loadData() {
        new TaskGet(String.format("http://www.skinapp.example:8080/mtp/queryAcctSettleLog.htm?fromId=%s&size=%s",
                fromId,
                Constants.PAGE_SIZE), new TaskGet.CallBack() {
            @Override
            public void getMessage(String url, String content) {
                try {
                    if (ResultUtil.isSuccess(content)) {
                        ResponseBean.BillListResponse response = new Gson().fromJson(content, ResponseBean.BillListResponse.class);
                        // A null entry is put at index 0 before the list goes to the adapter, so
                        // every real bill sits one index later than in the response.
                        response.data.add(0, null);
                        mAdapter.setList(response.data);
                    } else {
                        Utils.showToast(ResultUtil.getResultMsg(content));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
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

    @ViewInject(R.id.doctor_avatar)
    private ImageView doctorAvatarView;

    @ViewInject(R.id.doctor_balance)
    private TextView doctorBalanceView;

    @ViewInject(R.id.doctor_name)
    private TextView doctorNameView;

    private void getMyBalance() {
        // Unlike the list request, this reply is parsed with org.json rather than Gson, and only
        // the "data" field is read.
        new TaskGet("http://www.skinapp.example:8080/mtp/queryBalance.htm", new TaskGet.CallBack() {
            @Override
            public void getMessage(String url, String content) {
                try {
                    if (ResultUtil.isSuccess(content)) {
                        JSONObject json = new JSONObject(content);
                        // The balance is taken as the string value of "data" and shown as it is.
                        // getString throws if the key is missing, and the catch then leaves the
                        // text unchanged.
                        String balance = json.getString("data");
                        doctorBalanceView.setText(String.format("账户余额：%s元", balance));
                    } else {
                        Utils.showToast(ResultUtil.getResultMsg(content));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The clicked position is shifted down by one before indexing. Any out-of-range index
            // is caught, and nothing opens.
            BillBean billBean = mAdapter.getList().get(position - 1);
            Intent intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("bean", billBean);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

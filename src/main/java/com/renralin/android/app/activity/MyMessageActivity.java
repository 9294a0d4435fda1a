/*
 * Lists the user's messages with paging in both directions and deletes one after a long-press and
 * confirmation. On a tap it fetches the related appointment and opens the screen matching its
 * state. The activity is the callback for both the list request and the appointment-detail
 * request, so getMessage tells them apart by the URL path, while deletion uses its own anonymous
 * callback. fromId is the paging cursor: "0" replaces the list and any other value appends. The
 * progress bar acts as the busy flag for loading and deleting, and getMessage always hides it and
 * ends the pull animation.
 */
package com.renralin.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.MessageListAdapter;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.MessageBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyMessageActivity
        extends BaseActivity
        implements TaskGet.CallBack, PullToRefreshBase.OnRefreshListener2<ListView> {
    private String fromId = "0";
    private MessageListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        ViewUtils.inject(this);
        initMiddleTitle("我的消息");
        // The list request starts before mAdapter is assigned below. getMessage dereferences
        // mAdapter, so the reply must not be delivered until onCreate has finished.
        loadData();
        mAdapter = new MessageListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    Utils.showBaseDialog(MyMessageActivity.this, "提示", "确定要删除此条消息？", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is looked up only when the user confirms, one below the
                            // long-pressed position. The cancel button gets no listener, so
                            // pressing it deletes nothing.
                            MessageBean messageBean = mAdapter.getList().get(position - 1);
                            deleteMessage(messageBean);
                        }
                    }, "取消", null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long-press, so the row's ordinary click does not
                // also fire.
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MessageBean messageBean = mAdapter.getList().get(position - 1);
                    // This request bypasses the progress-bar guard, so taps are not blocked while
                    // a list load or deletion runs. The reply comes back through getMessage.
                    new TaskGet(String.format("http://www.skinapp.example:8080/mtp/getAppointmentDetail.htm?apptId=%s",
                            messageBean.relatedId), MyMessageActivity.this).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteMessage(final MessageBean messageBean) {
        // Deletion is refused while any other request holds the busy flag.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            new TaskGet(String.format("http://www.skinapp.example:8080/mtp/deleteMessage.htm?msgId=%s", messageBean.id), new TaskGet.CallBack() {
                @Override
                public void getMessage(String url, String content) {
                    try {
                        if (ResultUtil.isSuccess(content)) {
                            Utils.showToast("删除成功");
                            // Removal is by object rather than by index, so the right row is still
                            // hit if the list shifted while the request ran. If a refresh replaced
                            // the list meanwhile, the object may no longer be there, and nothing
                            // is removed.
                            mAdapter.getList().remove(messageBean);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(ResultUtil.getResultMsg(content));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag is cleared here rather than in getMessage, because this callback is
                    // separate.
                    mProgressBar.setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    private void loadData() {
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            new TaskGet(String.format("http://www.skinapp.example:8080/mtp/getMessageList.htm?fromId=%s&size=%s",
                    fromId,
                    Constants.PAGE_SIZE), this).execute();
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
            Gson gson = new Gson();
            // dispatch by request path
            String preUrl = url.substring(0, url.indexOf("?"));
            // A list reply such as getMessageList.htm?fromId=0 yields that path as preUrl, which
            // is a prefix of this template. A detail reply fails this test and falls to the next
            // branch.
            if ("http://www.skinapp.example:8080/mtp/getMessageList.htm?fromId=%s&size=%s"
                    .startsWith(preUrl)) {

                ResponseBean.MessageListResponse response = gson.fromJson(content, ResponseBean.MessageListResponse.class);
                if (TextUtils.equals("0", fromId)) {
                    mAdapter.setList(response.data);
                } else {
                    mAdapter.getList().addAll(response.data);
                }
                // This is checked after both replace and append, so the empty view is set whenever
                // the adapter ends up with no rows.
                if (mAdapter.getCount() == 0) {
                    View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
                    ((TextView) emptyView.findViewById(R.id.empty_text)).setText("您当前还没有任何消息，轻松一下。");
                    mListView.setEmptyView(emptyView);
                }
                mAdapter.notifyDataSetChanged();
            } else if ("http://www.skinapp.example:8080/mtp/getAppointmentDetail.htm?apptId=%s".startsWith(preUrl)) {
                // Only the detail branch checks the result code; the list branch parses the body
                // directly.
                if (ResultUtil.isSuccess(content)) {
                    ResponseBean.AppointmentDetailResponse response = gson.fromJson(content, ResponseBean.AppointmentDetailResponse.class);
                    AppointmentDetailBean appointmentDetailBean = response.data;
                    Intent intent;
                    // Routing: NEEDPAY opens the payment screen and NEEDCONFIRM the confirmation
                    // screen. READY opens the visit or consulting screen, and FINISHED or REJECTED
                    // the matching completed screen, chosen by serviceType 1 or 2. Any other
                    // status or serviceType opens nothing, and every target receives the bean
                    // under "bean".
                    switch (appointmentDetailBean.status) {
                        case Constants.APPOINTMENT_STATUS_NEEDPAY:
                            intent = new Intent(this, AppointmentPayActivity.class);
                            intent.putExtra("bean", appointmentDetailBean);
                            startActivity(intent);
                            break;
                        case Constants.APPOINTMENT_STATUS_NEEDCONFIRM:
                            intent = new Intent(this, AppointmentNeedConfirmActivity.class);
                            intent.putExtra("bean", appointmentDetailBean);
                            startActivity(intent);
                            break;
                        case Constants.APPOINTMENT_STATUS_READY:
                            if (appointmentDetailBean.serviceType == 1) {//预约
                                intent = new Intent(this, VisitDoctorActivity.class);
                                intent.putExtra("bean", appointmentDetailBean);
                                startActivity(intent);
                            } else if (appointmentDetailBean.serviceType == 2) {//咨询
                                intent = new Intent(this, ConsultingActivity.class);
                                intent.putExtra("bean", appointmentDetailBean);
                                startActivity(intent);
                            }
                            break;
                        case Constants.APPOINTMENT_STATUS_FINISHED:
                        case Constants.APPOINTMENT_STATUS_REJECTED:
                            if (appointmentDetailBean.serviceType == 1) {//预约
                                intent = new Intent(this, AppointmentCompletedActivity.class);
                                intent.putExtra("bean", appointmentDetailBean);
                                startActivity(intent);
                            } else if (appointmentDetailBean.serviceType == 2) {//咨询
                                intent = new Intent(this, ConsultCompletedActivity.class);
                                intent.putExtra("bean", appointmentDetailBean);
                                startActivity(intent);
                            }
                            break;
                    }
                } else {
                    Utils.showToast(ResultUtil.getResultMsg(content));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls run for every reply, including detail replies and failures, so the busy flag
        // is always cleared.
        mProgressBar.setVisibility(View.GONE);
        mListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting the cursor makes the reply replace the whole list instead of appending to it.
        fromId = "0";
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            // The last row's id becomes the cursor. On an empty list get(-1) throws, and the catch
            // stops the pull animation, since no request was sent.
            fromId = (mAdapter.getList().get(mAdapter.getCount() - 1)).id;
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
            mListView.onRefreshComplete();
        }
    }
}

/*
 * Shows one message's appointment. onCreate reads the MessageBean passed under the "bean" extra,
 * loadData requests the appointment detail for its relatedId, and getMessage parses the reply into
 * appointmentDetailBean before calling refreshUI. The progress bar is made visible when the
 * request starts and is hidden in the callback whatever the outcome.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.MessageBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MessageDetailActivity
        extends BaseActivity
        implements TaskGet.CallBack {
    private MessageBean messageBean;
    private AppointmentDetailBean appointmentDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ViewUtils.inject(this);
        // The caller must supply a MessageBean under "bean", because the next line dereferences it
        // at once.
        messageBean = (MessageBean) getIntent()
                .getSerializableExtra("bean");
        System.out.println(messageBean.type);
        initMiddleTitle("");
        loadData();
    }

    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        new TaskGet(String.format("http://www.skinapp.example:8080/mtp/getAppointmentDetail.htm?apptId=%s",
                messageBean.relatedId), this)
                .execute();
    }

    private void refreshUI() {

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
            Gson gson = new Gson();
            // dispatch by request path
            String preUrl = url.substring(0, url.indexOf("?"));
            // For a reply to apptId=42, preUrl is the path up to ".htm", which is a prefix of this
            // template, so the branch runs. A URL without "?" makes substring throw, and the catch
            // absorbs it.
            if ("http://www.skinapp.example:8080/mtp/getAppointmentDetail.htm?apptId=%s"
                    .startsWith(preUrl)) {
                ResponseBean.AppointmentDetailResponse response = gson.fromJson(content, ResponseBean.AppointmentDetailResponse.class);
                appointmentDetailBean = response.data;
                refreshUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try/catch, so the spinner is cleared even when parsing fails.
        mProgressBar.setVisibility(View.GONE);
    }
}

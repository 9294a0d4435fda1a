/*
 * Shows a doctor's profile above a list of remarks, lets the user follow or unfollow the doctor,
 * and starts a consultation or an appointment. A doctor passed in the intent is shown at once, and
 * the full record is always fetched again by userId. Every server reply comes back through
 * getMessage, which tells the three requests apart by the URL path before the query string.
 * refreshUI is the single place that turns doctorBean into view state. The follow flag myConcern
 * decides whether the title action follows right away or asks before unfollowing.
 */
package com.renralin.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.RemarkListAdapter;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DoctorDetailActivity extends BaseActivity implements TaskGet.CallBack {

    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.doctor_avatar)
    private ImageView doctorAvatarView;
    @ViewInject(R.id.doctor_name)
    private TextView doctorNameView;
    @ViewInject(R.id.doctor_professional)
    private TextView doctorProfessionalView;
    @ViewInject(R.id.doctor_branch)
    private TextView doctorBranchView;
    @ViewInject(R.id.doctor_hospital)
    private TextView doctorHospitalView;
    @ViewInject(R.id.doctor_introduce)
    private TextView introduceView;
    @ViewInject(R.id.doctor_chat_count)
    private TextView chatCountView;
    @ViewInject(R.id.doctor_favorite_count)
    private TextView favoriteCountView;
    @ViewInject(R.id.doctor_introduce_more)
    private TextView doctorIntroduceMoreView;

    @ViewInject(R.id.doctor_ask_btn)
    private Button doctorAskBtn;
    @ViewInject(R.id.doctor_appointment_btn)
    private Button doctorAppointmentBtn;
    @ViewInject(R.id.right_title)
    private TextView rightTitle;

    /**
     * Current doctor. It starts as the intent extra or as a placeholder holding only userId, and
     * each detail response replaces it wholesale.
     */
    private DoctorBean doctorBean;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;

    private RemarkListAdapter mAdapter;
    /**
     * Set when a follow attempt had to send the user to log in, so onResume can retry the follow
     * once after the user returns.
     */
    private boolean needAttention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        ViewUtils.inject(this);

        // Callers may pass a full bean under "bean" or only an id under "doctorId"; the id is used
        // only when the bean is missing.
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
        String doctorId = getIntent().getStringExtra("doctorId");

        rightTitle.setText("关注");

        // The header's views are not part of the content layout, so they are bound by a second
        // inject against the header. The header is added before setAdapter, which older ListView
        // versions require.
        View header = getLayoutInflater().inflate(R.layout.layout_doctor_detail_header, null);
        ViewUtils.inject(this, header);
        mListView.addHeaderView(header);

        mAdapter = new RemarkListAdapter(this);

        mListView.setAdapter(mAdapter);

        mOptions = Utils.getDefaultOptionsWithAvatar();

        try {
            // With only an id there is nothing to display yet, so the first refreshUI waits for
            // the detail response.
            if (doctorBean == null) {
                doctorBean = new DoctorBean();
                doctorBean.userId = doctorId;
            } else {
                refreshUI();
            }

            // The detail is fetched in both cases, so counts, prices and follow state come from
            // the server rather than from the passed bean.
            loadDoctorDetail();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every displayed field from doctorBean into the views. It runs at start when a bean
     * was passed and again after each detail response, so it must work when called repeatedly on
     * the same views.
     */
    private void refreshUI() {
        doctorNameView.setText(doctorBean.name);
        doctorProfessionalView.setText(doctorBean.professional);
        doctorHospitalView.setText(String.format("%s  %s", doctorBean.hospital, doctorBean.branch));
        introduceView.setText(doctorBean.description);

        initMiddleTitle(doctorBean.name);
        mImageLoader.displayImage(doctorBean.avatar, doctorAvatarView, Utils.getDefaultOptionsWithAvatar());
        // Collapse long introductions to 5 lines with an expand/collapse toggle
        introduceView.post(new Runnable() {
            @Override
            public void run() {
                if (introduceView.getLineCount() > 5) {
                    final int lineCount = introduceView.getLineCount();
                    introduceView.setLines(5);
                    doctorIntroduceMoreView.setVisibility(View.VISIBLE);
                    doctorIntroduceMoreView.setText("展开");
                    doctorIntroduceMoreView.setOnClickListener(new View.OnClickListener() {
                        // Each posted run installs a new listener, so the toggle starts collapsed
                        // again whenever refreshUI runs.
                        private boolean isOpen;

                        @Override
                        public void onClick(View v) {
                            if (isOpen) {
                                introduceView.setLines(5);
                                doctorIntroduceMoreView.setText("展开");
                            } else {
                                introduceView.setLines(lineCount);
                                doctorIntroduceMoreView.setText("收起");
                            }

                            isOpen = !isOpen;
                        }
                    });
                } else {
                    doctorIntroduceMoreView.setVisibility(View.GONE);
                }
            }
        });

        chatCountView.setText(String.valueOf(doctorBean.remarkCount));
        favoriteCountView.setText(String.valueOf(doctorBean.attentionCount));

        // A positive price shows its amount with an orange button, a negative price marks the
        // service as not offered with a gray button, and zero shows as free. For consultPrice "30"
        // the label gets "30.0元/次", because the parsed double is concatenated.
        double consultPrice = Utils.parseDouble(doctorBean.consultPrice);
        doctorAskBtn.setVisibility(View.VISIBLE);
        if (consultPrice > 0) {
            doctorAskBtn.setText(getString(R.string.ask_btn, consultPrice + "元/次"));
            doctorAskBtn.setBackgroundResource(R.drawable.selector_orange_round);
        } else if (consultPrice < 0) {
            doctorAskBtn.setText(getString(R.string.ask_btn, "暂未开通"));
            doctorAskBtn.setBackgroundResource(R.drawable.shape_gray_round);
        } else {
            doctorAskBtn.setText(getString(R.string.ask_btn, "免费"));
            doctorAskBtn.setBackgroundResource(R.drawable.selector_orange_round);
        }

        // Same three-way rule as the consult button, applied to the appointment price.
        double servicePrice = Utils.parseDouble(doctorBean.servicePrice);
        if (servicePrice > 0) {
            doctorAppointmentBtn.setText(getString(R.string.appointment_btn, servicePrice + "元/次"));
            doctorAppointmentBtn.setBackgroundResource(R.drawable.selector_orange_round);
        } else if (servicePrice < 0) {
            doctorAppointmentBtn.setText(getString(R.string.appointment_btn, "暂未开通"));
            doctorAppointmentBtn.setBackgroundResource(R.drawable.shape_gray_round);
        } else {
            doctorAppointmentBtn.setText(getString(R.string.appointment_btn, "免费"));
            doctorAppointmentBtn.setBackgroundResource(R.drawable.selector_orange_round);
        }
        doctorAppointmentBtn.setVisibility(View.VISIBLE);

        // A myConcern of 1 means followed; any other value shows the follow action.
        if (doctorBean.myConcern == 1) {
            rightTitle.setText("已关注");
        } else {
            rightTitle.setText("关注");
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared before the login check, so a user who backs out of the login screen
        // is not sent there again on later resumes.
        if (needAttention) {
            needAttention = false;
            if (!TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
                toAttention();
            }
        }
        super.onResume();
    }

    @Override
    @OnClick({R.id.left_title_layout, R.id.right_title, R.id.doctor_ask_btn, R.id.doctor_appointment_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.right_title:
                toAttention();
                break;
            case R.id.doctor_ask_btn:
                // Prices are parsed again from the bean at click time. A negative price falls
                // through both branches, so tapping a service that is not offered does nothing.
                double consultPrice = Utils.parseDouble(doctorBean.consultPrice);
                if (consultPrice > 0) {
                    // A paid consultation needs confirmation in a dialog before the question
                    // screen opens with serviceType 2. A free one opens it directly.
                    Utils.showBaseDialog(this, "患者需知", doctorBean.name + "医生每次咨询的费用为" + doctorBean.consultPrice + "元,预约成功后可以向医生实时交流",
                                    null, "立即预约", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toAppointment(2);
                                }
                            }, "取消", null)
                            .show();
                } else if (consultPrice == 0) {
                    toAppointment(2);
                }
                break;
            case R.id.doctor_appointment_btn:
                double servicePrice = Utils.parseDouble(doctorBean.servicePrice);
                // Appointments use serviceType 1 and show the price through getServicePriceStr
                // instead of the raw string.
                if (servicePrice > 0) {
                    Utils.showBaseDialog(this, "患者需知", doctorBean.name + "医生每次预约的费用为" + doctorBean.getServicePriceStr() + "元,预约成功后可以在指定的时间直接到医院挂号就诊",
                                    null, "立即预约", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toAppointment(1);
                                }
                            }, "取消", null)
                            .show();
                } else if (servicePrice == 0) {
                    toAppointment(1);
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * Opens the question screen with the service type and the current doctorBean, so the screen
     * gets whatever the latest detail response supplied.
     */
    private void toAppointment(int serviceType) {
        Intent intent = new Intent(this, AskQuestionActivity.class);
        intent.putExtra("serviceType", serviceType);
        intent.putExtra("bean", doctorBean);
        startActivity(intent);
    }

    /**
     * A logged-out user is sent to login, and the follow is retried from onResume. For a logged-in
     * user, a visible progress bar blocks a second request while one is pending.
     */
    private void toAttention() {
        if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
            needAttention = true;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (mProgressBar.getVisibility() == View.GONE) {
            // Not yet followed: the follow request is sent at once. Already followed: the user
            // must confirm first, and the progress bar only shows once they do.
            if (doctorBean.myConcern == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                new TaskGet(String.format("http://www.server.example:8080/mtp/submitConcerns.htm?userId=%s", doctorBean.userId), this)
                        .execute();
            } else {
                Utils.showBaseDialog(this, "取消关注", "要去除对" + doctorBean.name + "医生的关注？", null,
                                "确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mProgressBar.setVisibility(View.VISIBLE);
                                        new TaskGet(String.format("http://www.server.example:8080/mtp/cancelConcerns.htm?userId=%s", doctorBean.userId), DoctorDetailActivity.this)
                                                .execute();
                                    }
                                }, "取消", null)
                        .show();

            }
        }
    }

    /**
     * The reply arrives in getMessage, which recognizes it by its URL path.
     */
    private void loadDoctorDetail() {
        new TaskGet(String.format("http://www.server.example:8080/mtp/queryDoctorDetail.htm?userId=%s", doctorBean.userId), this)
                .execute();
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            Gson gson = new Gson();
            // Matching uses the part before '?', so each request URL is compared with its
            // template's path; for example, a detail request yields a prefix that only the detail
            // template starts with. A URL without '?' makes substring throw, and the catch below
            // absorbs it.
            String urlPrefix = url.substring(0, url.indexOf("?"));
            if ("http://www.server.example:8080/mtp/queryDoctorDetail.htm?userId=%s".startsWith(urlPrefix)) {
                ResponseBean.DoctorDetailResponse response = gson.fromJson(content, ResponseBean.DoctorDetailResponse.class);
                // The response replaces doctorBean entirely, including myConcern, before the
                // remark list is handed to the adapter.
                doctorBean = response.data;
                refreshUI();

                mAdapter.setList(response.data.remarkList);
            } else if ("http://www.server.example:8080/mtp/submitConcerns.htm?userId=%s".startsWith(urlPrefix)) {
                if (ResultUtil.isSuccess(content)) {
                    Utils.showToast("关注成功");
                    // Local state changes only on success, so the next tap on the title picks the
                    // right action.
                    doctorBean.myConcern = 1;
                    rightTitle.setText("已关注");
                } else {
                    Utils.showToast(ResultUtil.getResultMsg(content));
                }
            } else if ("http://www.server.example:8080/mtp/cancelConcerns.htm?userId=%s".startsWith(urlPrefix)) {
                if (ResultUtil.isSuccess(content)) {
                    Utils.showToast("取消关注成功");
                    doctorBean.myConcern = 0;
                    rightTitle.setText("关注");
                } else {
                    Utils.showToast(ResultUtil.getResultMsg(content));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the progress bar is hidden even when parsing fails, and
        // toAttention can send again.
        mProgressBar.setVisibility(View.GONE);
    }
}

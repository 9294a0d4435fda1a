/*
 * Shows one user's profile, fetched with queryUserDetail and written into the views in getMessage,
 * and lets the doctor edit the user's tags. Tags appear as chips in mySelectedView and are
 * mirrored in selectedTags, keyed by tag id. The add button hands that map to SelectTagsActivity,
 * and the list it returns replaces the chips and is sent to the server by addTagsToUser. The
 * question, consult and appointment rows open their list screens with the same userId. The
 * progress bar serves as a shared busy flag for the profile load and the tag update.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.TagItem;
import com.renralin.android.app.bean.UserInfoDetailBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.DistrictCodeUtils;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.MyViewGroup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的病人详情
 */
public class MyPatientDetailActivity extends BaseActivity implements TaskGet.CallBack {
	@ViewInject(R.id.my_patient_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.my_patient_name)
	private TextView nameView;
	@ViewInject(R.id.my_patient_gender)
	private View genderView;
	@ViewInject(R.id.my_patient_address)
	private TextView addressView;
	@ViewInject(R.id.my_patient_birthday)
	private TextView birthdayView;
	@ViewInject(R.id.my_patient_question)
	private TextView questionView;
	@ViewInject(R.id.my_patient_consult)
	private TextView consultView;
	@ViewInject(R.id.my_patient_appointment)
	private TextView appointmentView;
	@ViewInject(R.id.tags)
	private MyViewGroup mySelectedView;
	@ViewInject(R.id.tags_layout)
	private LinearLayout mySelectedViewLayout;
	private String userId;
	/**
	 * Maps tag id to TagItem for the tags now shown, so the picker can start with them.
	 * addSelectedTag keeps the first entry for a duplicate id.
	 */
	private HashMap<String, TagItem> selectedTags = new HashMap<String, TagItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_detail);
		ViewUtils.inject(this);
		initMiddleTitle("用户信息");
		userId = getIntent().getStringExtra("userId");
		createProgressBar();
		loadData();
	}

	private void loadData() {
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.clinic-api.example:8080/mtp/queryUserDetail.htm?userId=%s", userId),
					this).execute();
		}
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.add_btn,
			R.id.my_patient_question_layout, R.id.my_patient_consult_layout,
			R.id.my_patient_appointment_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.add_btn:
			Intent intent = new Intent(this, SelectTagsActivity.class);
			// HashMap is Serializable, so it can travel as an Intent extra.
			intent.putExtra("list", selectedTags);
			startActivityForResult(intent, Constants.SELECT_TAGS);
			break;
		case R.id.my_patient_question_layout:
			intent = new Intent(this, MyPatientQuestionListActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.my_patient_consult_layout:
			intent = new Intent(this, MyPatientConsultListActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.my_patient_appointment_layout:
			intent = new Intent(this, MyPatientAppointmentListActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results are ignored; super is still called afterwards.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.SELECT_TAGS:
				try {
					ArrayList<TagItem> list = (ArrayList<TagItem>) data
							.getSerializableExtra("list");
					// The returned list is authoritative: the map is emptied and then refilled by
					// addSelectedTag for each returned tag.
					selectedTags.clear();
					if (list.size() > 0) {
						mySelectedViewLayout.setVisibility(View.VISIBLE);
						// Old chips are removed first so they are not shown twice next to the new
						// ones.
						mySelectedView.removeAllViewsInLayout();
						StringBuffer sb = new StringBuffer();
						for (TagItem tagBean : list) {
							addSelectedTag(tagBean);
							// Joins ids with commas: tags "3" and "7" give "3,7" for the tagsId
							// parameter.
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(tagBean.id);
						}
						addTagsToUser(sb.toString());
					} else {
						// An empty selection hides the tag area, resets its height to 50dp via
						// dip2px, and does not call addTagsToUser.
						mySelectedViewLayout.setVisibility(View.GONE);
						mySelectedViewLayout.getLayoutParams().height = Utils
								.dip2px(getApplicationContext(), 50.0F);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addTagsToUser(String tagsId) {
		// Uses the same busy flag as loadData; if another request is running, the tag update is
		// not sent.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.clinic-api.example:8080/mtp/addTagToUser.htm?userId=%s&tagsId=%s", userId,
					tagsId), new TaskGet.CallBack() {

				@Override
				public void getMessage(String url, String content) {
					try {
						// Only failures are reported, with the server message read by ResultUtil;
						// success is silent.
						if (!ResultUtil.isSuccess(content)) {
							Utils.showToast(ResultUtil.getResultMsg(content));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Hides the bar whatever the outcome, clearing the busy flag.
					mProgressBar.setVisibility(View.GONE);
				}
			}).execute();
		}
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.UserInfoDetailResponse response = new Gson().fromJson(content,
					ResponseBean.UserInfoDetailResponse.class);
			UserInfoDetailBean detailBean = response.data;
			// 头像
			ImageLoader.getInstance().displayImage(detailBean.avatar,
					avatarView, Utils.getDefaultOptionsWithAvatar());
			// 姓名
			nameView.setText(detailBean.name);
			// 性别
			int res = detailBean.gender == 1 ? R.drawable.ico_man : R.drawable.ico_woman;
			// A gender value of 1 shows the man icon; any other value shows the woman icon.
			genderView.setBackgroundResource(res);
			// 居住地
			String city = DistrictCodeUtils.getInstance(this).getCityName(detailBean.city);
			// The city code is turned into a name by DistrictCodeUtils. The label "居住地：" is 4
			// characters long, so span 0 to 4 colours only the label.
			SpannableString ss = new SpannableString("居住地：" + city);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.textcolor_2)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			addressView.setText(ss);
			// 出生日期
			ss = new SpannableString("出生日期：" + AbDateUtil.getStringByFormat(detailBean.birthday, "yyyy-MM-dd"));
			// The label "出生日期：" is 5 characters long, so span 0 to 5 colours only the label; the
			// date is formatted as yyyy-MM-dd.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.textcolor_2)), 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			birthdayView.setText(ss);
			// 疑问数、咨询数、预约数
			questionView.setText(String.valueOf(detailBean.questionCount));
			consultView.setText(String.valueOf(detailBean.consultCount));
			appointmentView.setText(String.valueOf(detailBean.apptCount));
			// 标签
			mySelectedViewLayout.setVisibility(View.VISIBLE);
			// Clears the existing chips before drawing the server's tags.
			mySelectedView.removeAllViewsInLayout();
			for (TagItem tagBean : detailBean.tags) {
				// Server tags arrive with tagId and tagName. They are copied into id and name, the
				// fields that addSelectedTag keys on and displays.
				tagBean.id = tagBean.tagId;
				tagBean.name = tagBean.tagName;
				addSelectedTag(tagBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Ignores null. Otherwise it inflates a chip showing "#" plus the name, appends it, schedules
	 * a height update, and records the tag unless its id is already present.
	 */
	private void addSelectedTag(TagItem tagBean) {
		if (tagBean != null) {
			View view = getLayoutInflater().inflate(
					R.layout.item_selected_tag, null);
			TextView tag = (TextView) view.findViewById(R.id.tag);
			tag.setText("#" + tagBean.name);
			mySelectedView.addView(view);
			refreshSelectedLayoutHeight();
			if (!selectedTags.containsKey(tagBean.id)) {
				selectedTags.put(tagBean.id, tagBean);
			}
		}
	}

	public void refreshSelectedLayoutHeight() {
		// post runs the update later on the UI thread, after the new chip has been added. Both the
		// minimum height and the layout height are then set from mySelectedView.mHeight, so the
		// container grows or shrinks with its chips.
		mySelectedView.post(new Runnable() {

			@Override
			public void run() {
				mySelectedViewLayout.setMinimumHeight(mySelectedView.mHeight);
				mySelectedViewLayout.getLayoutParams().height = mySelectedView.mHeight;
			}
		});
	}
}

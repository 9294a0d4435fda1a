/*
 * Home screen fragment. The host pushes counts in through refreshUI and updateMessageCount, and
 * onResume rebuilds the doctor's disease list from the cached user info. Taps on the bound layouts
 * open the matching screens, and the left title opens the host's sliding menu, so the host must be
 * a SlidingFragmentActivity. The count setters skip null views, so they may be called before
 * onCreateView has injected them.
 */
package com.renralin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.ApplyActivity;
import com.renralin.android.app.activity.BaseAppointmentActivity;
import com.renralin.android.app.activity.DiseaseCategoryDetailActivity;
import com.renralin.android.app.activity.InviteActivity;
import com.renralin.android.app.activity.MedicineListActivity;
import com.renralin.android.app.activity.MyMessageActivity;
import com.renralin.android.app.activity.QuestionListActivity;
import com.renralin.android.app.activity.TipsListActivity;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 主页：新消息数及各入口
 */
public class MainPageFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.new_question_count)
	private TextView newQuestionCountView;
	@ViewInject(R.id.new_consult_count)
	private TextView newConsultCountView;
	@ViewInject(R.id.new_appointment_count)
	private TextView newAppointmentCountView;
	@ViewInject(R.id.invite_count)
	private TextView inviteCountView;
	@ViewInject(R.id.apply_count)
	private TextView applyCountView;
	@ViewInject(R.id.message_count)
	private TextView messageCountView;
	@ViewInject(R.id.disease_layout)
	private LinearLayout diseaseLayout;

	/**
	 * The empty public constructor lets the system recreate the fragment.
	 */
	public MainPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_main_page, container, false);
		// Injection binds the @ViewInject fields and the @OnClick handler to views inside
		// parentView; the fields are null until this runs.
		ViewUtils.inject(this, parentView);
		((TextView) parentView.findViewById(R.id.middle_title)).setText("主页");
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 我的擅长，每项进入疾病详情
		diseaseLayout.removeAllViews();
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		// With no user info or no disease list the area stays empty.
		if (userInfoBean != null && userInfoBean.diseases != null) {
			for (final DiseaseCategoryBean bean : userInfoBean.diseases) {
				// The item is inflated with diseaseLayout as parent but not attached, so its
				// layout params apply and addView attaches it exactly once.
				TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listitem_main_disease,
						diseaseLayout, false);
				item.setText(bean.name);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DiseaseCategoryDetailActivity.class);
						// The bean travels as an extra, so DiseaseCategoryBean must be
						// Serializable or Parcelable.
						intent.putExtra("bean", bean);
						startActivity(intent);
					}
				});
				diseaseLayout.addView(item);
			}
		}
	}

	/** 新问题、新咨询、新预约、邀请我、申请加入我的专家组的数目 */
	public void refreshUI(HashMap<String, Integer> data) {
		// A missing key gives null, which setCount shows as 0. The map itself must not be null.
		setCount(newQuestionCountView, data.get("newQstnCnt"));
		setCount(newConsultCountView, data.get("newConsultCnt"));
		setCount(newAppointmentCountView, data.get("newApptCnt"));
		setCount(inviteCountView, data.get("newInvtMeDocCnt"));
		setCount(applyCountView, data.get("newJoinMeCnt"));
	}

	/** 未读消息数 */
	public void updateMessageCount(int count) {
		setCount(messageCountView, count);
	}

	/**
	 * A null count shows as 0, and a null view, as before onCreateView, is skipped.
	 */
	private void setCount(TextView view, Integer count) {
		if (view != null) {
			view.setText(String.valueOf(count == null ? 0 : count));
		}
	}

	@OnClick({ R.id.left_title_layout, R.id.new_question_layout, R.id.new_consult_layout, R.id.new_appointment_layout,
			R.id.invite_layout, R.id.apply_layout, R.id.message_layout, R.id.expert_group_layout,
			R.id.health_care_layout, R.id.medicine_layout })
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_title_layout:
			((SlidingFragmentActivity) getActivity()).showMenu();
			break;
		case R.id.new_question_layout:
			startActivity(QuestionListActivity.class);
			break;
		case R.id.new_consult_layout:
			intent = new Intent(getActivity(), BaseAppointmentActivity.class);
			// BaseAppointmentActivity serves both tiles: serviceType 2 for the consult tile and 1
			// for the appointment tile.
			intent.putExtra("serviceType", 2);
			startActivity(intent);
			break;
		case R.id.new_appointment_layout:
			intent = new Intent(getActivity(), BaseAppointmentActivity.class);
			intent.putExtra("serviceType", 1);
			startActivity(intent);
			break;
		case R.id.invite_layout:
			startActivity(InviteActivity.class);
			break;
		case R.id.apply_layout:
			startActivity(ApplyActivity.class);
			break;
		case R.id.message_layout:
			startActivity(MyMessageActivity.class);
			break;
		case R.id.expert_group_layout:
			intent = new Intent(getActivity(), TipsListActivity.class);
			// TipsListActivity gets index 1 from the expert-group tile and 2 from the health-care
			// tile.
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.health_care_layout:
			intent = new Intent(getActivity(), TipsListActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
			break;
		case R.id.medicine_layout:
			startActivity(MedicineListActivity.class);
			break;
		// Only the ids listed in @OnClick reach this method, so default does nothing.
		default:
			break;
		}
	}
}

/*
 * Builds the signed-in user's profile screen and sends each tap on it to another screen or action.
 * onCreateView inflates the layout and lets xUtils fill the annotated view fields; only after that
 * does it set the title and the notification toggle. The toggle reads and writes the notify flag
 * held by PDFConfig. onResume reloads the avatar and name from MyApplication's stored user every
 * time the fragment comes back. xUtils routes clicks on the listed view ids to onClick, which
 * opens activities, signs out or shares.
 */
package com.renralin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gotye.api.GotyeAPI;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.AboutActivity;
import com.renralin.android.app.activity.AskQuestionActivity;
import com.renralin.android.app.activity.BaseAppointmentActivity;
import com.renralin.android.app.activity.LoginActivity;
import com.renralin.android.app.activity.MedicalTreatmentActivity;
import com.renralin.android.app.activity.MyAnsweredQuestionActivity;
import com.renralin.android.app.activity.MyBillListActivity;
import com.renralin.android.app.activity.MyPatientActivity;
import com.renralin.android.app.activity.MyQRCodeActivity;
import com.renralin.android.app.activity.MySettingActivity;
import com.renralin.android.app.activity.PasswordResetActivity;
import com.renralin.android.app.activity.TipsListActivity;
import com.renralin.android.app.activity.UserInfoActivity;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.service.MessageService;
import com.renralin.android.app.utils.PDFConfig;
import com.renralin.android.app.utils.ShareUtil;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Filled by ViewUtils.inject in onCreateView from the inflated layout; all annotated fields
	 * are null before that call.
	 */
	@ViewInject(R.id.doctor_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.doctor_name)
	private TextView nameView;

	@ViewInject(R.id.lay_title_left)
	private RelativeLayout lay_title_left;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tb_notify)
	private ToggleButton tb_notify;
	/**
	 * The image library's shared instance, which has to be initialised before displayImage in
	 * onResume runs.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@ViewInject(R.id.my_point_num)
	private TextView myPointNumView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in the parentView field that BaseFragment provides.
		parentView = inflater.inflate(R.layout.fragment_me, container, false);
		// Has to run before any injected field is used below, or tv_title and tb_notify are still
		// null.
		ViewUtils.inject(this, parentView);
		tv_title.setText("我");
		lay_title_left.setVisibility(View.GONE);
		// The saved state is applied before the listener is attached, so this first setChecked
		// does not write the flag back to PDFConfig.
		if (PDFConfig.getInstance().isOpenNotify()) {
			tb_notify.setChecked(true);
		} else {
			tb_notify.setChecked(false);
		}
		// From here on, each user toggle writes the new checked state straight through to
		// PDFConfig.
		tb_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PDFConfig.getInstance().setNotify(true);
				} else {
					PDFConfig.getInstance().setNotify(false);
				}
			}
		});

		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume rather than once, so a change to the stored user made while another
		// screen was in front shows up on return.
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		// The load runs asynchronously, using the display options from Utils until the image
		// arrives.
		mImageLoader.displayImage(userInfoBean.avatar, avatarView, Utils.getDefaultOptionsWithAvatar());
		nameView.setText(userInfoBean.name);
	}

	/**
	 * These ids are bound to this method when inject runs in onCreateView; a view whose id is left
	 * out of this list never reaches the switch, even if it has a case.
	 */
	@OnClick({ R.id.right_title, R.id.user_detail_layout, R.id.user_about_layout, R.id.quit_btn,
			R.id.my_consult_layout, R.id.my_appointment_layout, R.id.doctor_qr_code, R.id.my_patient_layout,
			R.id.my_bill_list_layout, R.id.my_answered_question_layout, R.id.my_tips_layout,
			R.id.medical_treatment_layout, R.id.my_setting_layout, R.id.user_change_psw, R.id.user_share_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title:
			// TextUtils.isEmpty is true for both null and "", so a user with no id is sent to the
			// login screen instead of the question screen.
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), AskQuestionActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_detail_layout:
			// This single-argument startActivity takes a class and is the inherited helper, not
			// the Fragment method that takes an Intent.
			startActivity(UserInfoActivity.class);
			break;
		case R.id.user_about_layout:
			startActivity(AboutActivity.class);
			break;
		case R.id.quit_btn:// 退出
			// Signing out clears the running flag that MessageService exposes, drops the stored
			// user and broadcasts an intent with extra action = "quit" for a receiver to handle.
			// Only after the broadcast does it call GotyeAPI logout.
			MessageService.isRunning = false;
			MyApplication.setUserInfo(null);
			{
				Intent in = new Intent("com.mydermatologist.android.app.activity.MainActivity");
				in.putExtra("action", "quit");
				getActivity().sendBroadcast(in);
				GotyeAPI.getInstance().logout();
			}
			break;
		case R.id.my_consult_layout:// 我的会话
			// Both this entry and the next open BaseAppointmentActivity, and only the serviceType
			// extra tells them apart: 2 here, 1 for appointments.
			Intent consultIntent = new Intent(getActivity(), BaseAppointmentActivity.class);
			consultIntent.putExtra("serviceType", 2);
			startActivity(consultIntent);
			break;
		case R.id.my_appointment_layout:// 我的预约
			Intent appointmentIntent = new Intent(getActivity(), BaseAppointmentActivity.class);
			appointmentIntent.putExtra("serviceType", 1);
			startActivity(appointmentIntent);
			break;
		case R.id.doctor_qr_code:
			startActivity(MyQRCodeActivity.class);
			break;
		case R.id.my_patient_layout:
			startActivity(MyPatientActivity.class);
			break;
		case R.id.my_bill_list_layout:
			startActivity(MyBillListActivity.class);
			break;
		case R.id.my_answered_question_layout:
			startActivity(MyAnsweredQuestionActivity.class);
			break;
		case R.id.my_tips_layout:
			startActivity(TipsListActivity.class);
			break;
		case R.id.medical_treatment_layout:
			startActivity(MedicalTreatmentActivity.class);
			break;
		case R.id.my_setting_layout:
			startActivity(MySettingActivity.class);
			break;
		case R.id.user_change_psw:
			startActivity(PasswordResetActivity.class);
			break;
		case R.id.user_share_layout:
			// Passes ShareUtil a fixed slogan, an image reference string and the app's download
			// page.
			ShareUtil.initShareData(getActivity(), "汇聚全国皮科大咖。戳我开启，你的碎片时间你做主！", "2130837575",
					"http://a.app.qq.com/o/simple.jsp?pkgname=com.renralin.android.app");
			break;
		default:
			break;
		}
	}
}

/*
 * Side menu that shows the current user's avatar, cropped to a circle, and their name. It opens
 * the user's personal list and settings screens on tap. The header is filled once in
 * onActivityCreated and is not refreshed afterwards. Clicks reach onClick through xUtils injection
 * of the listed ids.
 */
package com.renralin.android.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.BaseAppointmentActivity;
import com.renralin.android.app.activity.MyCollectActivity;
import com.renralin.android.app.activity.MyFavoriteActivity;
import com.renralin.android.app.activity.MyQuestionActivity;
import com.renralin.android.app.activity.MySettingActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Injected by ViewUtils.inject in onCreateView and null before it.
	 */
	@ViewInject(R.id.user_avatar)
	private ImageView userAvatarView;
	@ViewInject(R.id.user_name)
	private TextView userNameView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_main_page_menu, container, false);
		ViewUtils.inject(this, parentView);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// With no stored user the header keeps whatever the layout shows.
			if (MyApplication.getUserInfo() != null) {
				// imageLoader comes from BaseFragment. loadImage fetches the image asynchronously,
				// and only on success does the callback round it with AbImageUtil and set it, so
				// the avatar view stays unchanged until then or if loading fails.
				imageLoader.loadImage(MyApplication.getUserInfo().avatar, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						userAvatarView.setImageBitmap(AbImageUtil.toRoundBitmap(loadedImage));
					}
				});
				userNameView.setText(MyApplication.getUserInfo().name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@OnClick({ R.id.user_favorite_layout, R.id.user_question_layout, R.id.user_consult_layout,
			R.id.user_appointment_layout, R.id.user_collect_layout, R.id.user_setting_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_favorite_layout:
			startActivity(MyFavoriteActivity.class);
			break;
		case R.id.user_question_layout:
			startActivity(MyQuestionActivity.class);
			break;
		case R.id.user_consult_layout:
			// Same convention as in MeFragment: serviceType 2 opens the consultation list and 1
			// the appointment list of BaseAppointmentActivity.
			Intent consultIntent = new Intent(getActivity(), BaseAppointmentActivity.class);
			consultIntent.putExtra("serviceType", 2);
			startActivity(consultIntent);
			break;
		case R.id.user_appointment_layout:
			Intent appointmentIntent = new Intent(getActivity(), BaseAppointmentActivity.class);
			appointmentIntent.putExtra("serviceType", 1);
			startActivity(appointmentIntent);
			break;
		case R.id.user_collect_layout:
			startActivity(MyCollectActivity.class);
			break;
		case R.id.user_setting_layout:
			startActivity(MySettingActivity.class);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the medical settings screen, where each row opens its own management activity and the left
 * title area closes the screen.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renralin.android.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MedicalTreatmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_treatment);
		ViewUtils.inject(this);
		initMiddleTitle("医疗信息设置");
	}
	
	/**
	 * After ViewUtils.inject, xUtils routes clicks on the listed ids here; super.onClick runs
	 * after every branch, so BaseActivity also sees each click.
	 */
	@OnClick({ R.id.left_title_layout,
    	R.id.my_service_price_layout,
    	R.id.my_schedule_layout,
    	R.id.my_hospital_layout,
    	R.id.my_reply_layout})
    @Override
	public void onClick(View v){
		Intent intent;
		// Each row starts a new activity and leaves this screen on the back stack.
		switch(v.getId()){
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.my_service_price_layout:
			intent=new Intent(this, ServicePriceManageActivity.class);
			startActivity(intent);
			break;
		case R.id.my_schedule_layout:
			intent=new Intent(this, ScheduleManageActivity.class);
			startActivity(intent);
			break;
		case R.id.my_hospital_layout:
			intent=new Intent(this, HospitalManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.my_reply_layout:
			intent=new Intent(this, ReplyManagerActivity.class);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}

}

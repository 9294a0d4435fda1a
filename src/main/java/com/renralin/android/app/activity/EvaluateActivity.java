/*
 * Collects a rating for one item passed in the launching intent under "bean" (an appointment, a
 * question or a tip) and submits it as a GET request. onCreate keeps whichever of the three bean
 * types arrived, builds the five-star list and defaults the score to 4. Touches on stars and
 * clicks on the two three-option rows update score, isStatisfied and isHelpful. submit puts these
 * fields into a query string and starts a TaskGet with this activity as the callback. getMessage
 * reports the outcome, hands RESULT_OK back on success and hides the progress bar, which also
 * serves as the in-flight guard.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.ClientTipBean;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;

public class EvaluateActivity extends BaseActivity implements TaskGet.CallBack{

	@ViewInject(R.id.isHelpful_1)
	private TextView isHelpful1View;
	@ViewInject(R.id.isHelpful_2)
	private TextView isHelpful2View;
	@ViewInject(R.id.isHelpful_3)
	private TextView isHelpful3View;
	@ViewInject(R.id.isStatisfied_1)
	private TextView isStatisfied1View;
	@ViewInject(R.id.isStatisfied_2)
	private TextView isStatisfied2View;
	@ViewInject(R.id.isStatisfied_3)
	private TextView isStatisfied3View;
	@ViewInject(R.id.star_1)
	private View star1View;
	@ViewInject(R.id.star_2)
	private View star2View;
	@ViewInject(R.id.star_3)
	private View star3View;
	@ViewInject(R.id.star_4)
	private View star4View;
	@ViewInject(R.id.star_5)
	private View star5View;
	@ViewInject(R.id.right_title)
	private TextView rightTitle;
	@ViewInject(R.id.content)
	private EditText contentView;
	/**
	 * Index i holds star i+1. setScore depends on this order, which onCreate fills in after
	 * injection.
	 */
	private ArrayList<View> starList = new ArrayList<View>();
	/**
	 * At most one of these three beans is non-null. submit checks the question first, then the
	 * appointment, then the tip.
	 */
	private AppointmentDetailBean mDetailBean;
	private QuestionBean mQuestionBean;
	private ClientTipBean mClientTipBean;
	private int score;
	/**
	 * isStatisfied and isHelpful stay 0 until the user taps an option, and 0 is then sent as it
	 * is.
	 */
	private int isStatisfied;
	private int isHelpful;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		// Injection must run before the stars are added to starList and before initView attaches
		// listeners, otherwise those views are still null.
		ViewUtils.inject(this);
		initMiddleTitle("评价");
		Serializable serializableExtra = getIntent().getSerializableExtra("bean");
		if (serializableExtra instanceof AppointmentDetailBean) {
			mDetailBean = (AppointmentDetailBean) serializableExtra;
		}else if (serializableExtra instanceof QuestionBean) {
			mQuestionBean = (QuestionBean) serializableExtra;
		}else if (serializableExtra instanceof ClientTipBean) {
			mClientTipBean = (ClientTipBean) serializableExtra;
		}
		starList.add(star1View);
		starList.add(star2View);
		starList.add(star3View);
		starList.add(star4View);
		starList.add(star5View);
		initView();
		// Starts every form at four lit stars, so a user who never touches a star submits score 4.
		setScore(4);
		rightTitle.setText("提交");
	}
	
	private void initView(){
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both press and release set the score. Returning false leaves the event
				// unconsumed, so the view's own touch handling still runs.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					switch (v.getId()) {
					case R.id.star_1:
						setScore(1);
						break;
					case R.id.star_2:
						setScore(2);
						break;
					case R.id.star_3:
						setScore(3);
						break;
					case R.id.star_4:
						setScore(4);
						break;
					case R.id.star_5:
						setScore(5);
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}
				return false;
			}
		};
		star1View.setOnTouchListener(onTouchListener);
		star2View.setOnTouchListener(onTouchListener);
		star3View.setOnTouchListener(onTouchListener);
		star4View.setOnTouchListener(onTouchListener);
		star5View.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Stars whose index is below score are lit and the rest are gray. For example, score 3 lights
	 * indices 0 to 2 and grays 3 and 4. The loop is fixed at 5, so starList must hold exactly five
	 * views.
	 */
	private void setScore(int score){
		this.score = score;
		for (int i = 0; i < 5; i++) {
			View view = starList.get(i);
			if (i >= score) {
				view.setBackgroundResource(R.drawable.star_gray);
			}else {
				view.setBackgroundResource(R.drawable.star);
			}
		}
	}

	@Override
	@OnClick({R.id.left_title_layout,R.id.right_title,R.id.isStatisfied_1,R.id.isStatisfied_2,R.id.isStatisfied_3,R.id.isHelpful_1,R.id.isHelpful_2,R.id.isHelpful_3})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			submit();
			break;
		case R.id.isStatisfied_1:
		case R.id.isStatisfied_2:
		case R.id.isStatisfied_3:
			selectStatisfied(v.getId());
			break;
		case R.id.isHelpful_1:
		case R.id.isHelpful_2:
		case R.id.isHelpful_3:
			selectHelpful(v.getId());
			break;

		default:
			break;
		}
		// BaseActivity's onClick also runs for every id, after the local handling.
		super.onClick(v);
	}
	private void submit(){
		// The text is trimmed, so input made only of spaces counts as empty and only shows the
		// toast.
		String content = contentView.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Utils.showToast("请输入评论");
		}else{
			// A request starts only while the bar is GONE, so repeated taps during a pending
			// submission send nothing more.
			if(mProgressBar.getVisibility() == View.GONE){
				mProgressBar.setVisibility(View.VISIBLE);
				String url = "";
				if (mQuestionBean != null) {
					// 问答列表评论
					url = String.format("http://www.skincare.example:8080/mtp/commentQuestionReply.htm?id=%s&score=%s&isStatisfied=%s&isHelpful=%s&content=%s", mQuestionBean.id, score,isStatisfied,isHelpful,Uri.encode(content));
					new TaskGet(url, this).execute();
				}else if(mDetailBean != null){
					// 预约列表评论
					url = String.format("http://www.skincare.example:8080/mtp/submitRemark.htm?apptId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s", mDetailBean.id, score,Uri.encode(content),isStatisfied,isHelpful);
					new TaskGet(url, this).execute();
				}else if (mClientTipBean != null) {
					//救死扶伤记录评论
					url = String.format("http://www.skincare.example:8080/mtp/addTipReply.htm?tipId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s", mClientTipBean.id,score,Uri.encode(content),isStatisfied,isHelpful);
					new TaskGet(url, this).execute();
				}
			}
		}
	}
	/**
	 * Clears all three options to a transparent background with orange text, then highlights the
	 * tapped one and records 1, 2 or 3. An unknown id leaves all three cleared and isStatisfied
	 * unchanged.
	 */
	private void selectStatisfied(int id){
		int white = getResources().getColor(R.color.white);
		int orange = getResources().getColor(R.color.orange);
		isStatisfied1View.setBackgroundColor(Color.TRANSPARENT);
		isStatisfied2View.setBackgroundColor(Color.TRANSPARENT);
		isStatisfied3View.setBackgroundColor(Color.TRANSPARENT);
		isStatisfied1View.setTextColor(orange);
		isStatisfied2View.setTextColor(orange);
		isStatisfied3View.setTextColor(orange);
		switch (id) {
		case R.id.isStatisfied_1:
			isStatisfied1View.setBackgroundColor(orange);
			isStatisfied1View.setTextColor(white);
			isStatisfied = 1;
			break;
		case R.id.isStatisfied_2:
			isStatisfied2View.setBackgroundColor(orange);
			isStatisfied2View.setTextColor(white);
			isStatisfied = 2;
			break;
		case R.id.isStatisfied_3:
			isStatisfied3View.setBackgroundColor(orange);
			isStatisfied3View.setTextColor(white);
			isStatisfied = 3;
			break;

		default:
			break;
		}
	}
	/**
	 * Same reset-then-highlight scheme as selectStatisfied, applied to the helpfulness row and the
	 * isHelpful value.
	 */
	private void selectHelpful(int id){
		int white = getResources().getColor(R.color.white);
		int orange = getResources().getColor(R.color.orange);
		isHelpful1View.setBackgroundColor(Color.TRANSPARENT);
		isHelpful2View.setBackgroundColor(Color.TRANSPARENT);
		isHelpful3View.setBackgroundColor(Color.TRANSPARENT);
		isHelpful1View.setTextColor(orange);
		isHelpful2View.setTextColor(orange);
		isHelpful3View.setTextColor(orange);
		switch (id) {
		case R.id.isHelpful_1:
			isHelpful1View.setBackgroundColor(orange);
			isHelpful1View.setTextColor(white);
			isHelpful = 1;
			break;
		case R.id.isHelpful_2:
			isHelpful2View.setBackgroundColor(orange);
			isHelpful2View.setTextColor(white);
			isHelpful = 2;
			break;
		case R.id.isHelpful_3:
			isHelpful3View.setBackgroundColor(orange);
			isHelpful3View.setTextColor(white);
			isHelpful = 3;
			break;

		default:
			break;
		}
	}

	@Override
	public void getMessage(String url,String result){
		try {
			// On success, the empty result intent with RESULT_OK tells the caller that a comment
			// was posted before this screen closes.
			if (ResultUtil.isSuccess(result)) {
				Utils.showToast("评论成功！");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Utils.showToast(ResultUtil.getResultMsg(result));
			}
		} catch (Exception e) {
			// Parse errors are printed and swallowed. The bar is still hidden below, so the user
			// can submit again.
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}
}

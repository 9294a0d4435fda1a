/*
 * Shows one question taken from the launching intent's "bean" extra, loads its replies and the
 * remarks on them through TaskGet, and lets the user post a reply or close the question. onCreate
 * fills the header and image grid from the bean, then starts both fetches; their responses come
 * back to getMessage, which tells them apart by URL path and rebuilds the matching list. Posting
 * goes through submit and closing through toFinish, and both end by reloading the reply list. The
 * bean, with any changed replyCount and status, goes back to the caller with the original position
 * when the screen is left.
 */
package com.renralin.android.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.bean.RemarkBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.ShareReplyBean;
import com.renralin.android.app.bean.TagItem;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

public class QuestionDetailActivity extends BaseActivity implements TaskGet.CallBack {
	@ViewInject(R.id.input)
	private EditText inputView;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Set in onCreate before initView runs; every avatar and grid image load in this class uses
     * it.
     */
    private DisplayImageOptions mOptions; 
	private HashMap<String, TagItem> selectedList = new HashMap<String, TagItem>();
	@ViewInject(R.id.share_reply_layout)
	private LinearLayout shareReplyLayoutView;
	@ViewInject(R.id.share_reply_remark_layout)
	private LinearLayout shareReplyRemarkLayoutView;
	@ViewInject(R.id.share_avatar)
	private ImageView shareAvatarView;
	@ViewInject(R.id.share_name)
	private TextView shareNameView;
	@ViewInject(R.id.share_time)
	private TextView shareTimeView;
	@ViewInject(R.id.share_content)
	private TextView shareContentView;
	@ViewInject(R.id.replyCountLayout)
	private View shareReplyCountLayout;
	@ViewInject(R.id.right_title)
	private TextView rightTitleView;
	
	@ViewInject(R.id.image_1)
	private ImageView image1;
	@ViewInject(R.id.image_2)
	private ImageView image2;
	@ViewInject(R.id.image_3)
	private ImageView image3;
	@ViewInject(R.id.image_4)
	private ImageView image4;
	@ViewInject(R.id.image_5)
	private ImageView image5;
	@ViewInject(R.id.image_6)
	private ImageView image6;
	@ViewInject(R.id.image_7)
	private ImageView image7;
	@ViewInject(R.id.image_8)
	private ImageView image8;
	@ViewInject(R.id.image_9)
	private ImageView image9;
	@ViewInject(R.id.share_image_layout)
	private View shareImageLayout;
	
	/**
	 * Index received from the caller and handed back unchanged in toBack, so the caller can find
	 * the row it came from.
	 */
	private int position;
	/**
	 * Shared by every method here; replyCount and status are changed in place and returned to the
	 * caller through toBack.
	 */
	private QuestionBean mQuestionBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		// Must run before initView, which reads the annotated view fields.
		ViewUtils.inject(this);
		mQuestionBean = (QuestionBean) getIntent().getSerializableExtra("bean");
		position = getIntent().getIntExtra("position", 0);
		initMiddleTitle("提问详情");
    	// Must be assigned before initView, which passes it to the image loader.
    	mOptions = Utils.getDefaultOptionsWithAvatar();
    	initView();
    	getShareReplyList();
    	getShareReplyRemarkList();
	}
	
	@Override
	public void onBackPressed() {
		toBack();
	}

	/**
	 * Both the back key and the title-bar back button end here; the result is always RESULT_OK,
	 * even when nothing changed.
	 */
	private void toBack() {
		Intent data = new Intent();
		data.putExtra("bean", mQuestionBean);
		data.putExtra("position", position);
		setResult(RESULT_OK, data );
		finish();
	}
	
    private void submit() {
    	String value = inputView.getText().toString();
    	// The progress bar doubles as a busy flag: submit only proceeds while it is hidden, so a
    	// second tap, or a tap while a list fetch is still loading, does nothing.
    	if (mProgressBar.getVisibility() == View.GONE) {
        	mProgressBar.setVisibility(View.VISIBLE);
        	ProgressDialogUtils.showProgressDialog(this, "提交中...");
	    	try {
	    		RequestParams params = new RequestParams();
	    		// The question id and the reply text go as two string parts of a strict multipart
	    		// body using the shared boundary and the platform's default charset.
	    		MultipartEntity multipartEntity = new MultipartEntity(
	                     HttpMultipartMode.STRICT,
	                         Constants.BOUNDARY, Charset.defaultCharset());
	    		multipartEntity.addPart("id", new StringBody(mQuestionBean.id));
	    		multipartEntity.addPart("content", new StringBody(value));
	             //把文字转换到Body里面去   
	             //开始上传
	             params.setBodyEntity(multipartEntity);
	             // The user's token from MyApplication is sent as a header on this request only.
	             params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
				 HttpUtils http = new HttpUtils();
	        	 http.configTimeout(30 * 1000);
	        	 String url = "http://www.askclinic.example:8080/mtp/addQuestionReply.htm";
				 http.send(HttpRequest.HttpMethod.POST, url, params,
				    new RequestCallBack<String>() {
				        @Override
				        public void onFailure(HttpException error, String msg) {
				            // A network failure only clears the progress indicators; the typed
				            // text stays in the field and no message is shown.
				            mProgressBar.setVisibility(View.GONE);
				            ProgressDialogUtils.cleanAllProgressDialog();
				        }
				        @Override
				        public void onStopped() {
				            mProgressBar.setVisibility(View.GONE);
				            ProgressDialogUtils.cleanAllProgressDialog();
				            super.onStopped();
				        }
				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	try {
					        	// The response is judged by ResultUtil; a parse error inside this
					        	// block falls to the catch and shows the failure toast instead.
					        	if (ResultUtil.isSuccess(responseInfo.result)) {
					        		Utils.showToast("发送成功");
					        		inputView.setText("");
					        		// The reload is asynchronous, so the input row hidden on the
					        		// next line can be shown again when initShareReplyLayout
					        		// handles the new list.
					        		getShareReplyList();
					        		findViewById(R.id.input_layout).setVisibility(View.GONE);
					        	} else {
					        		Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
					        	}
				        	} catch (Exception e) {
				        		Utils.showToast("发送失败");
				        	}
				            mProgressBar.setVisibility(View.GONE);
				            ProgressDialogUtils.cleanAllProgressDialog();
				        }
				    });
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
	/**
	 * Fills the question header from the bean and lays out up to nine images; any images past the
	 * ninth are not shown in the grid but are still in the list sent to ShowPhotoActivity.
	 */
	private void initView() {
    	mImageLoader.displayImage(mQuestionBean.avatar, shareAvatarView, mOptions);
    	shareNameView.setText(TextUtils.isEmpty(mQuestionBean.nickName) ? "匿名用户" : mQuestionBean.nickName);
    	shareContentView.setText(mQuestionBean.content);
    	shareTimeView.setText(AbDateUtil.getStringByFormat(mQuestionBean.gmtCreateTime, "MM-dd HH:mm"));
		shareReplyCountLayout.setVisibility(View.GONE);
    	
		// All nine slots start hidden so only the ones with a URL become visible; with a non-null
		// but empty list the grid layout shows with no images.
		image1.setVisibility(View.GONE);
		image2.setVisibility(View.GONE);
		image3.setVisibility(View.GONE);
		image4.setVisibility(View.GONE);
		image5.setVisibility(View.GONE);
		image6.setVisibility(View.GONE);
		image7.setVisibility(View.GONE);
		image8.setVisibility(View.GONE);
		image9.setVisibility(View.GONE);
		if (mQuestionBean.images != null) {
			shareImageLayout.setVisibility(View.VISIBLE);
			
			View.OnClickListener onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this, ShowPhotoActivity.class);
					intent.putExtra("list", mQuestionBean.images);
					// Maps the tapped slot to the index to open at, e.g. tapping image_3 opens
					// ShowPhotoActivity at index 2 of the full list; this local shadows the
					// position field.
					int position = 0;
					switch (v.getId()) {
					case R.id.image_1:
						position = 0;
						break;
					case R.id.image_2:
						position = 1;
						break;
					case R.id.image_3:
						position = 2;
						break;
					case R.id.image_4:
						position = 3;
						break;
					case R.id.image_5:
						position = 4;
						break;
					case R.id.image_6:
						position = 5;
						break;
					case R.id.image_7:
						position = 6;
						break;
					case R.id.image_8:
						position = 7;
						break;
					case R.id.image_9:
						position = 8;
						break;
					}
					intent.putExtra("position", position);
					startActivity(intent);
				}
			};
			
			// Each check fills slot n only when the list holds at least n images, e.g. four images
			// fill image_1 to image_4.
			if (mQuestionBean.images.size() > 0) {
				String url = mQuestionBean.images.get(0);
				setImageView(image1, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 1) {
				String url = mQuestionBean.images.get(1);
				setImageView(image2, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 2) {
				String url = mQuestionBean.images.get(2);
				setImageView(image3, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 3) {
				String url = mQuestionBean.images.get(3);
				setImageView(image4, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 4) {
				String url = mQuestionBean.images.get(4);
				setImageView(image5, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 5) {
				String url = mQuestionBean.images.get(5);
				setImageView(image6, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 6) {
				String url = mQuestionBean.images.get(6);
				setImageView(image7, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 7) {
				String url = mQuestionBean.images.get(7);
				setImageView(image8, url, onClickListener);
			}
			if (mQuestionBean.images.size() > 8) {
				String url = mQuestionBean.images.get(8);
				setImageView(image9, url, onClickListener);
			}
		} else {
			shareImageLayout.setVisibility(View.GONE);
		}
	}
	
	public void setImageView(ImageView imageView, String url, View.OnClickListener onClickListener) {
		imageView.setVisibility(View.VISIBLE);
		// Clearing the bitmap first keeps a previous image from showing while the new one loads.
		imageView.setImageBitmap(null);
		mImageLoader.displayImage(url, imageView, mOptions);
		imageView.setOnClickListener(onClickListener);
	}

	/**
	 * Fetches up to 1000 replies; the response arrives in getMessage through this class's
	 * TaskGet.CallBack.
	 */
	private void getShareReplyList() {
		mProgressBar.setVisibility(View.VISIBLE);
		TaskGet taskGet = new TaskGet(String.format("http://www.askclinic.example:8080/mtp/queryQuestionReplyList.htm?id=%s&fromId=0&size=1000", 
				mQuestionBean.id), this);
		taskGet.execute();
	}
	
	/**
	 * The response also arrives in getMessage, which routes it to the remark branch by its URL
	 * path.
	 */
	private void getShareReplyRemarkList() {
		mProgressBar.setVisibility(View.VISIBLE);
		TaskGet taskGet = new TaskGet(String.format("http://www.askclinic.example:8080/mtp/queryQuestionReplyRemarkList.htm?replyId=%s&doctorId=%s&fromId=0&size=100", 
				mQuestionBean.id, ""), this);
		taskGet.execute();
	}
	
	/**
	 * One handler for the four views bound by the annotation; the base class's onClick runs after
	 * the switch for every click.
	 */
	@Override
	@OnClick({R.id.submit_btn, R.id.left_title_layout, R.id.right_title, R.id.evaluate_btn})
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.evaluate_btn:
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("bean", mQuestionBean);
			startActivityForResult(intent, 0);
			break;
		case R.id.submit_btn:
			// An empty field shows a prompt and skips hiding the keyboard and submitting.
			if (inputView.getText().length() == 0) {
				Utils.showToast("请输入您的回复...");
				break;
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(inputView.getWindowToken(),0); 
			submit();
			break;
		case R.id.left_title_layout:
			toBack();
			break;
		case R.id.right_title:
			// The close dialog is offered only while status is not 3, the value toFinish sets
			// after a successful close.
			if (mQuestionBean.status != 3) {
				Utils.showBaseDialog(this, "提示", "关闭本问题以后，患者可以对本问题的回复进行评论，是否关闭？", null, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toFinish();
					}
				}, "取消", null).show();
			}
			break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK return, including from EvaluateActivity started with request code 0,
		// reloads the remark list.
		if (resultCode == RESULT_OK) {
			getShareReplyRemarkList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {
				Gson gson = new Gson();
				// Assumes the URL contains '?'; both request URLs built in this class do.
				String preUrl = url.substring(0, url.indexOf("?"));
				if ("http://www.askclinic.example:8080/mtp/queryQuestionReplyList.htm?id=%s&fromId=0&size=1000".startsWith(preUrl)) {
					ResponseBean.ShareReplyBeanListResponse response = gson.fromJson(content, ResponseBean.ShareReplyBeanListResponse.class);
					if (response.data.size() > 0) {

						// The remark view is only revealed when the current user is the one who
						// asked the question.
						if (TextUtils.equals(mQuestionBean.userId, MyApplication.getCurrentUserId())) {
							findViewById(R.id.share_reply_remark_view).setVisibility(View.VISIBLE);
						}
						
						findViewById(R.id.share_reply_none).setVisibility(View.GONE);
						initShareReplyLayout(response.data);
						// Stored on the bean so the caller sees the new count after toBack.
						mQuestionBean.replyCount = response.data.size();
					} else {
						// With no replies yet the input row is shown so a first reply can be
						// written.
						showInputView();
					}
				} else if ("http://www.askclinic.example:8080/mtp/queryQuestionReplyRemarkList.htm?replyId=%s&doctorId=%s&fromId=0&size=100".startsWith(preUrl)) {
					ResponseBean.RemarkListResponse response = gson.fromJson(content, ResponseBean.RemarkListResponse.class);
					// Once any remark exists, the evaluate button and its description are hidden;
					// with none they are shown again.
					if (response.data.size() > 0) {
						initShareReplyRemarkLayout(response.data);
						findViewById(R.id.share_reply_remark_none).setVisibility(View.GONE);
						findViewById(R.id.evaluate_btn).setVisibility(View.GONE);
						findViewById(R.id.evaluate_descrption).setVisibility(View.GONE);
					} else {
						findViewById(R.id.share_reply_remark_none).setVisibility(View.VISIBLE);
						findViewById(R.id.evaluate_btn).setVisibility(View.VISIBLE);
						findViewById(R.id.evaluate_descrption).setVisibility(View.VISIBLE);
					}
				}
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the input row and lets the keyboard's search action submit with the same empty-text
	 * check as the submit button; calling it again replaces the listener.
	 */
	public void showInputView() {
		findViewById(R.id.input_layout).setVisibility(View.VISIBLE);
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (inputView.getText().length() == 0) {
						Utils.showToast("请输入您的回复...");
					} else {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0); 
						submit();
					}
				}
				// Returning false leaves the keyboard's own handling of the action in place.
				return false;
			}
		});
	}
	
	private void initShareReplyRemarkLayout(ArrayList<RemarkBean> list) {
		try {
			// Clears old rows so reloading after an evaluation does not duplicate entries.
			shareReplyRemarkLayoutView.removeAllViewsInLayout();
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			for (int i = 0; i < list.size(); i ++) {
				RemarkBean remarkBean = list.get(i);
				View view = getLayoutInflater().inflate(R.layout.listitem_remark, null);
				view.setBackgroundColor(Color.WHITE);
				ImageView avatar = (ImageView) view.findViewById(R.id.remark_avatar);
				TextView name = (TextView) view.findViewById(R.id.remark_name);
				TextView time = (TextView) view.findViewById(R.id.remark_time);
				TextView content = (TextView) view.findViewById(R.id.remark_content);
				
		    	mImageLoader.displayImage(remarkBean.avatar, avatar, mOptions);
		    	name.setText(TextUtils.isEmpty(remarkBean.nickName) ? "匿名用户" : remarkBean.nickName);
		    	time.setText(AbDateUtil.getStringByFormat(remarkBean.gmtCreateTime, "MM-dd HH:mm"));
		    	content.setText(remarkBean.content);
		    	shareReplyRemarkLayoutView.addView(view);
		    	
		    	// An empty view with the 1-pixel-high params acts as a divider after each row.
		    	View line = new View(this);
		    	shareReplyRemarkLayoutView.addView(line, lineLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the reply rows from scratch and sets the title-bar action from the first reply's
	 * author and the question status.
	 */
	private void initShareReplyLayout(ArrayList<ShareReplyBean> list) {
		try {
			shareReplyLayoutView.removeAllViewsInLayout();
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			for (int i = 0; i < list.size(); i ++) {
				ShareReplyBean shareReplyBean = list.get(i);
				// Only the first reply is checked: if the current user wrote it, status 3 shows a
				// closed label and hides input, any other status shows the finish label and the
				// input row.
				if (i == 0 && TextUtils.equals(shareReplyBean.userId, MyApplication.getCurrentUserId())) {
					if (mQuestionBean.status != 3) {
						rightTitleView.setText("完成答复");
						showInputView();
					} else {
						rightTitleView.setText("已关闭");
						findViewById(R.id.input_layout).setVisibility(View.GONE);
					}
				}
				
				View view = getLayoutInflater().inflate(R.layout.listitem_share_reply, null);
				view.setBackgroundColor(Color.WHITE);
				ImageView avatar = (ImageView) view.findViewById(R.id.share_reply_avatar);
				TextView name = (TextView) view.findViewById(R.id.share_reply_name);
				TextView time = (TextView) view.findViewById(R.id.share_reply_time);
				TextView content = (TextView) view.findViewById(R.id.share_reply_content);
				
		    	mImageLoader.displayImage(shareReplyBean.avatar, avatar, mOptions);
		    	name.setText(TextUtils.isEmpty(shareReplyBean.nickName) ? "匿名用户" : shareReplyBean.nickName);
		    	time.setText(AbDateUtil.getStringByFormat(shareReplyBean.gmtCreateTime, "MM-dd HH:mm"));
		    	content.setText(shareReplyBean.content);
		    	shareReplyLayoutView.addView(view);
		    	
		    	View line = new View(this);
		    	shareReplyLayoutView.addView(line, lineLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Asks the server to set status 3 through its own callback, so the response bypasses
     * getMessage's routing.
     */
    public void toFinish() {
    	mProgressBar.setVisibility(View.VISIBLE);
    	new TaskGet(String.format("http://www.askclinic.example:8080/mtp/setQuestionStatus.htm?id=%s&status=3", 
    					mQuestionBean.id),
				new TaskGet.CallBack() {
					@Override
					public void getMessage(String url, String content) {
						try {
							if (ResultUtil.isSuccess(content)) {
								// The local status changes only after the server succeeds; the
								// reload then relabels the title and hides the input row via
								// initShareReplyLayout.
								mQuestionBean.status = 3;
								getShareReplyList();	
							} else {
								Utils.showToast(ResultUtil.getResultMsg(content));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mProgressBar.setVisibility(View.GONE);
					}
				}).execute();
    }
}

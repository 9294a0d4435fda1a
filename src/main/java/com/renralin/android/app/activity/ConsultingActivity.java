/*
 * Runs the chat screen for one consultation appointment, passed in as the "bean" extra. Users can
 * send text, photos and held-to-record voice clips, and messages pushed through a local broadcast
 * are appended. Outgoing messages are added to the adapter before any network call. Photo and
 * voice files are first uploaded as multipart posts, and the returned server path is then sent
 * through a GET request. uploadMessageMap links each send URL to its local bean, so the shared
 * getMessage callback can mark that bean once the server confirms it. The voice flow runs through
 * the touch, long-click and click listeners on one button, which share the is_send, isDelete and
 * reword fields.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.TalkListAdapter;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.NewMessageBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.AudioPlayUtils;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.RecordManager;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.RewordTime;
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
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConsultingActivity extends BaseActivity implements TaskGet.CallBack, TalkListAdapter.OnTalkListViewClickListener {
	
	/**
	 * Action string for the broadcast that delivers one incoming message as JSON in the "message"
	 * extra, handled by messageReceiver.
	 */
	public static final String MESSAGE_RECEIVER = "com.mydermatologist.android.app.activity.ConsultingActivity.message_receiver";
	/**
	 * Prefix passed to File.createTempFile for each voice recording, which gets a random middle
	 * part and the ".aac" suffix inside soundFile.
	 */
	private String strTempFile = "recaudio_";
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private TalkListAdapter mAdapter;
	
	@ViewInject(R.id.talk_line)
	private ImageView  talk_image;
	@ViewInject(R.id.talk_text)
	private  TextView talk_text;
	@ViewInject(R.id.relate_talk)
	private  RelativeLayout relate_talk;
	@ViewInject(R.id.wheat)
	private  ImageView microphoneView;
	@ViewInject(R.id.talk_back)
	private  ImageView talk_back;
	@ViewInject(R.id.progressBar)
	private  ProgressBar progressBar;
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	
	private  Resources resources;
	/**
	 * Temp file of the current or last recording, created in onLongClick and read by sendSound
	 * when the clip is uploaded.
	 */
	private  File mRecAudioFile;
	private  File soundFile;
	/**
	 * Set when the finger slides out of the button while recording, so that ACTION_UP deletes the
	 * unsent recording file.
	 */
	private  boolean isDelete;
	private  RecordManager record;
	/**
	 * Set to "1" or "2" by the touch and record callbacks and toggled in onClick; onClick reads
	 * "1" as a release with no recording in progress and shows the too-short prompt.
	 */
	private  String reword;
	private  String mCaptureFilePath;
	/**
	 * Paging cursor for the history request; "0" makes getMessage replace the whole list instead
	 * of prepending older rows.
	 */
	private  String fromId = "0";
	private  boolean isMicrophone;
	/**
	 * True while a release should send the clip: set by onLongClick, and by ACTION_MOVE while the
	 * finger stays inside the button; sendSound and sendImage reset it.
	 */
	private  boolean is_send;
	/**
	 * Pending outgoing messages keyed by their full send URL, which includes the message text and
	 * the send time, so getMessage can find the bean that a send response belongs to.
	 */
	private HashMap<String, NewMessageBean> uploadMessageMap = new HashMap<>();
	/**
	 * Reused buffer for the speak button's window coordinates, [x, y], refilled on every
	 * ACTION_MOVE.
	 */
	final int[] location = new int[2];
	private AppointmentDetailBean appointmentBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulting);
		ViewUtils.inject(this);
		// The appointment bean is required; the title, the header views and every chat request
		// read its fields.
		appointmentBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle(String.format("%s 医生", appointmentBean.doctorName));
		initView();
		switchBtn();
		initSpeakBtn();
		resources = getResources();
		mAdapter = new TalkListAdapter(this);
		mListView.setAdapter(mAdapter);
		// Gives the adapter the same player as this activity, so stopPlay and onLongClick also
		// stop any clip that the list is playing; the field is already set because field
		// initializers run before onCreate.
		mAdapter.utils.audioPlayUtils = audioPlayUtils;
		mAdapter.setOnTalkListViewClickListener(this);
		loadData();
		if(messageReceiver != null) {
			IntentFilter messageFilter = new IntentFilter(MESSAGE_RECEIVER);
			// From Android 13 a dynamically registered receiver must declare whether it is
			// exported; this one only takes broadcasts from inside the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(messageReceiver, messageFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(messageReceiver, messageFilter);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered, so the call is wrapped
			// to keep onDestroy going to the release steps below.
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		audioPlayUtils.release();
		if (record != null) {
			record.stop();
		}
		super.onDestroy();
	}
	
	private void loadData() {
		// Asks for the newest page of messages; the response comes back through getMessage, which
		// matches it by the part of the URL before the query.
		new TaskGet(String.format("http://api.clinic.example:8080/mtp/chat/myMessage.htm?sessionId=%s&fromId=%s&size=%s", appointmentBean.sessionId, fromId, Constants.PAGE_SIZE), this).execute();
	}
	
	private AudioPlayUtils audioPlayUtils = new AudioPlayUtils();
	
	private  void  initSpeakBtn(){
		// Drives the press-to-talk overlay. Returning false lets the button's own click and
		// long-click handling still run, so ACTION_UP here always runs before onClick for the same
		// gesture.
		speakBtnView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionevent) {
				if (!Utils.checkSDCard()) {
					Utils.showToast("请插入SD卡");
				} else {

					// Any clip that is playing is stopped on every touch event, so playback never
					// overlaps with recording.
					stopPlay(null);

					switch (motionevent.getAction()) { // 获得动作
					case MotionEvent.ACTION_UP:
						setCanScroll(true);
						long recordedMillis = 0;
						talk_image.setVisibility(View.GONE);
						relate_talk.setVisibility(View.GONE);
						speakBtnView.setText("按住说话");
						speakBtnView.setTextColor(resources.getColor(R.color.orange));
						speakBtnView.setBackgroundResource(R.drawable.shape_main_round_);
						// A recorder exists only if a long press started one. Sending stops it
						// with stopRecord to get the length, and cancelling only stops it; reword
						// "2" versus "1" tells onClick whether a recording was in progress.
						if (record != null) {
							if (is_send) {
								recordedMillis = record.stopRecord();
							} else {
								record.stop();
							}
							reword = "2";
							record = null;
						} else {

							reword = "1";

						}
						if (is_send) {
							// 录音时长不超过1.5秒视为太短
							if (recordedMillis <= 1500) {
								speakBtnView.postDelayed(new Runnable() {
									@Override
									public void run() {
											talk_back.setVisibility(View.VISIBLE);
											talk_back.setBackgroundResource(R.drawable.talk_short);
											progressBar.setVisibility(View.GONE);
											microphoneView.setVisibility(View.GONE);
											talk_image.setVisibility(View.GONE);
											talk_text.setVisibility(View.VISIBLE);
											talk_text.setBackgroundColor(Color.TRANSPARENT);
											talk_text.setText("录音时间太短");
											relate_talk.setVisibility(View.VISIBLE);
										
										   relate_talk.postDelayed(new Runnable() {
											@Override
											public void run() {
												relate_talk.setVisibility(View.GONE); 
											}
										}, 800);
									}
								}, 300);
							} else {
								// Integer division turns milliseconds into whole seconds, so 4200
								// ms is sent as length 4.
								sendSound(recordedMillis / 1000);
							}
							is_send = false;
						} else {
							// 手指移出去不录音了
							if (mRecAudioFile != null) {
								if (isDelete) {
									mRecAudioFile.delete();
									isDelete = false;
								}
							}
						}

						break;
					case MotionEvent.ACTION_DOWN:// 事件按下
						speakBtnView.setText("松开结束");
						relate_talk.setVisibility(View.VISIBLE);
						talk_back.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						microphoneView.setVisibility(View.GONE);
						talk_image.setVisibility(View.GONE);
						talk_text.setVisibility(View.GONE);
						speakBtnView.setBackgroundResource(R.drawable.shape_main_round);
						setCanScroll(false);
						break;
					case MotionEvent.ACTION_CANCEL:
						speakBtnView.setBackgroundResource(R.drawable.shape_main_round_);
						if (record != null) {
							record.stop();
						}
						setCanScroll(true);
						break;
					case MotionEvent.ACTION_MOVE:
						speakBtnView.getLocationInWindow(location);
						relate_talk.setVisibility(View.VISIBLE);
						talk_text.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						// The finger counts as inside only while its raw screen position is right
						// of and below the button's top-left corner, so sliding up or left past
						// that corner switches to cancel mode.
						if (motionevent.getRawX() > location[0]
								&& motionevent.getRawY() > location[1]) {
							talk_back.setVisibility(View.GONE);
							microphoneView.setVisibility(View.VISIBLE);
							talk_image.setVisibility(View.VISIBLE);
							talk_text.setText("手指上滑，取消发送");
							talk_text.setBackgroundColor(Color.TRANSPARENT);
							is_send = true;
						} else {
							talk_back.setVisibility(View.VISIBLE);
							talk_back.setBackgroundResource(R.drawable.talk_back);
							microphoneView.setVisibility(View.GONE);
							talk_image.setVisibility(View.GONE);
							talk_text.setText("松开手指，取消发送");
							talk_text.setBackgroundResource(R.drawable.buttonshap);
							is_send = false;
							isDelete = true;
						}
						break;
					}

				}
				return false;
			}

		});
		
		// Sends taps to onClick as well, where the reword value set by ACTION_UP just before
		// decides whether to show the too-short prompt.
		speakBtnView.setOnClickListener(this);
		
		try {
			// Makes sure the recording directory exists before createTempFile needs it. A failure
			// is only logged, which leaves soundFile possibly unusable.
			soundFile = new File(MyApplication.getSoundSourcePath());
			if (!soundFile.exists()) {
				soundFile.mkdirs(); // 不存在就新建
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		speakBtnView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!Utils.checkSDCard()) {
					Utils.showToast("请插入SD卡");
				} else {
					audioPlayUtils.stop();
					  try {
						// A new temp file is made for every long press, so each clip is kept apart
						// until it is uploaded or deleted.
						mRecAudioFile = File.createTempFile(strTempFile, ".aac",
							      soundFile);
					  } catch (IOException e) {
							e.printStackTrace();
							Utils.showToast("无法创建录音文件");
							return false;
					  }
					  // Stops any earlier recorder before replacing it, so only one recording is
					  // active at a time.
					  if(record != null){
						  record.stop();
					  }
			
					  // When the recorder invokes this callback, the overlay is hidden; if the
					  // clip is still in send mode it is sent with a fixed length of 60, whatever
					  // time value was passed in.
					  record = new RecordManager(rewordtext, mRecAudioFile,talk_image, new RewordTime(){
							@Override
							public void getTime(long time) {
								relate_talk.setVisibility(View.GONE);
								speakBtnView.setText("按住说话");
								speakBtnView.setTextColor(resources.getColor(R.color.orange));
								if(record != null){
									reword = "2";
								}else{
									reword = "1";
								}
									if(is_send){
									     sendSound(60);
									}
									
							}
						},ConsultingActivity.this);
					  record.startRecord();
					  
			         
			    // A long press starts in send mode (is_send true) until an ACTION_MOVE outside the
			    // button turns it into a cancel.
			    talk_text.setText("手指上滑，取消发送");
				talk_text.setBackgroundColor(Color.TRANSPARENT);
				is_send = true;
				
				relate_talk.setVisibility(View.VISIBLE);
				talk_back.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				microphoneView.setVisibility(View.VISIBLE);
				talk_image.setVisibility(View.VISIBLE);
				talk_text.setVisibility(View.VISIBLE);
				talk_text.setBackgroundColor(Color.TRANSPARENT);
				}

				return false;
			}
		});
	}

	protected void sendSound(long duration) {
		// With no network nothing is added or sent, but is_send is still reset at the end.
		if(Utils.netState(getApplicationContext())){
			try {
				JSONObject dataJsonObject = new JSONObject();
				// The local bean keeps this local file path in its msg, because msg is copied as a
				// string now; only the later send request carries the server path.
				dataJsonObject.put("path",mRecAudioFile.getAbsolutePath());
				dataJsonObject.put("length",duration);
				long sendTime = Calendar.getInstance().getTimeInMillis();
				
				NewMessageBean newMessageBean = getBaseMsg(Constants.MessageType.SOUND);
			    newMessageBean.msg = dataJsonObject.toString();
			    newMessageBean.gmtCreateTime = sendTime;
			    mAdapter.getList().add(newMessageBean);
			    notifyListDataSetChanged();
			    
			    RequestParams params = new RequestParams();
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.STRICT,
						Constants.BOUNDARY, Charset
								.defaultCharset());
				// Type 3 marks a voice upload and is repeated in the query string; the file goes
				// under the "myfiles" part name.
				multipartEntity.addPart("type",
						new StringBody(String.valueOf(3)));
				multipartEntity.addPart("ownerId",
						new StringBody(MyApplication.getCurrentUserId()));
				
				HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
				ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
				if(!TextUtils.isEmpty(mRecAudioFile.getAbsolutePath())) {
					fileBodies.add(new FileBody(new File(mRecAudioFile.getAbsolutePath()), "audio/mp3"));
				}
				mutiFileParams.put("myfiles", fileBodies);
				
				for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams
						.entrySet()) {
					ArrayList<ContentBody> filelist = entry.getValue();
					if (filelist != null) {
						for (ContentBody contentBody : filelist) {
							multipartEntity.addPart(entry.getKey(),
									contentBody);
						}
					}
				}
				
				params.setBodyEntity(multipartEntity);
				params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);//用户token
				
				HttpUtils http = new HttpUtils();
				http.configTimeout(30000);
				String url = String.format("http://api.clinic.example:8080/mtp/upload.htm?ownerId=%s&type=%s", MyApplication.getCurrentUserId(), 3);
				http.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								mProgressBar.setVisibility(View.GONE);
							}
							
							@Override
							public void onStopped() {
								mProgressBar.setVisibility(View.GONE);
								super.onStopped();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									if (ResultUtil.isSuccess(responseInfo.result)) {
										// The upload response gives a "path" array under "data";
										// its first entry replaces the local path before the
										// message is sent.
										JSONObject jsonObj = new JSONObject(responseInfo.result).getJSONObject("data");
										String path = jsonObj.getJSONArray("path").getString(0);
										dataJsonObject.put("path", path);
										String url = String.format("http://api.clinic.example:8080/mtp/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s", appointmentBean.sessionId, Constants.MessageType.SOUND, URLEncoder.encode(dataJsonObject.toString(), "utf-8"), sendTime);
										// Registering the bean under the exact send URL lets
										// getMessage find it, because TaskGet hands that same URL
										// back.
										uploadMessageMap.put(url, newMessageBean);
										new TaskGet(url, ConsultingActivity.this).execute();
									} else {
										Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
									}
								} catch (Exception e) {
									Utils.showToast("发送失败");
								}
								mProgressBar.setVisibility(View.GONE);
							}
						});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		is_send = false;
	}
	
	protected void setCanScroll(boolean isCanScroll) {
	}

	private  void  initView(){
		// Fills the header card from the appointment: the avatar, "user consults doctor" text, the
		// creation time as month-day hour:minute, and the description.
		mImageLoader.displayImage(appointmentBean.avatar, myAvatarView, Utils.getDefaultOptionsWithAvatar());
		myNameView.setText(String.format("%s 咨询 %s 医生", appointmentBean.userName, appointmentBean.doctorName));
		appointmentTimeView.setText(AbDateUtil.getStringByFormat(appointmentBean.gmtCreateTime, "MM-dd HH:mm"));
		appointmentDescriptionView.setText(appointmentBean.content);
		
		messageInputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text in the box swaps the add-photo button for the send button; when it is
				// emptied, including by sendMsg clearing it, the add button comes back.
				if(s.length() > 0) {
					addBtnView.setVisibility(View.GONE);
					sendBtnView.setVisibility(View.VISIBLE);
				} else {
					addBtnView.setVisibility(View.VISIBLE);
					sendBtnView.setVisibility(View.GONE);
				}
			}
		});
		
		consultInfoView.setOnTouchListener(new View.OnTouchListener() {

			private float preY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Returning true on ACTION_DOWN is what makes this view receive the rest of the
				// gesture, including ACTION_UP.
				case MotionEvent.ACTION_DOWN:
					preY = event.getRawY();
					return true;

				case MotionEvent.ACTION_UP:
					// An upward swipe of more than 100 px collapses the card; for example,
					// pressing at y 800 and releasing at 650 gives 150 and hides it behind the
					// open button.
					float diff = preY - event.getRawY();
					if(diff > 100) {
						consultInfoView.setVisibility(View.GONE);
						openConsultInfoView.setVisibility(View.VISIBLE);
					}
					break;
				}
				return false;
			}
		});
	}
	
	private void switchBtn(){
		// Microphone mode shows the hold-to-talk button and hides the text box and keyboard; the
		// icon always shows the mode the next tap will switch to.
		if(isMicrophone){
			     switchBtnView.setImageResource(R.drawable.iconkeyboard);
			     speakBtnView.setVisibility(View.VISIBLE);
			     messageInputView.setVisibility(View.GONE);
			     hideKeyboard(messageInputView);
		}else{
	    	   switchBtnView.setImageResource(R.drawable.iconmicrophone);
	    	   messageInputView.setVisibility(View.VISIBLE);
	    	   speakBtnView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. Photos go through CropperActivity first, and
		// only the crop result is sent.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				case Constants.CAMERA_WITH_DATA:
					Intent intent = new Intent(ConsultingActivity.this,
							CropperActivity.class);
					// mCaptureFilePath was set in selectImage before the camera started; the
					// camera wrote the photo to that file.
					intent.putExtra("path", mCaptureFilePath);
					startActivityForResult(intent,
							Constants.CAMERA_CROP_DATA);
					break;

				case Constants.PHOTO_PICKED_WITH_DATA:
					Uri selectedImage = data.getData();
					Intent cropIntent = new Intent(ConsultingActivity.this,
							CropperActivity.class);
					cropIntent.putExtra("path",
							Utils.getRealPathFromURI(ConsultingActivity.this,
									selectedImage));
					startActivityForResult(cropIntent,
							Constants.CAMERA_CROP_DATA);
					break;

				case Constants.CAMERA_CROP_DATA:
					sendImage(data.getStringExtra("path"));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean stopPlay(String audioPath) {
		audioPlayUtils.stop();
		return false;
	}
	
	@OnClick({ R.id.left_title_layout, R.id.switch_btn, R.id.speak_btn, R.id.send_btn, 
			R.id.open_consult_info, R.id.add_btn, R.id.right_title })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			selectImage();
			break;
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			finishAppointment(appointmentBean);
			break;
		case R.id.open_consult_info:
			consultInfoView.setVisibility(View.VISIBLE);
			openConsultInfoView.setVisibility(View.GONE);
			break;
		case R.id.switch_btn:
			isMicrophone = !isMicrophone;
			switchBtn();
			break;
		case R.id.send_btn:
			sendMsg(messageInputView.getText().toString());
			break;
		case R.id.speak_btn:
			if (!Utils.checkSDCard()) {
				Utils.showToast("请插入SD卡");
			} else {

				stopPlay(null);

				// Reached right after ACTION_UP. "1" means no recording was running, so a plain
				// tap shows the too-short overlay after 1 s and removes any leftover file; "2"
				// comes from a finished recording and only flips the flag back.
				if (reword.equals("1")) {
					speakBtnView.setText("松开结束");
					speakBtnView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mRecAudioFile != null) {
								mRecAudioFile.delete();
							}
							speakBtnView.setText("按住说话");
							speakBtnView.setTextColor(resources
									.getColor(R.color.orange));

								talk_back.setVisibility(View.VISIBLE);
								talk_back
										.setBackgroundResource(R.drawable.talk_short);
								progressBar.setVisibility(View.GONE);
								microphoneView.setVisibility(View.GONE);
								talk_image.setVisibility(View.GONE);
								talk_text.setVisibility(View.VISIBLE);
								talk_text.setBackgroundColor(Color.TRANSPARENT);
								talk_text.setText("录音时间太短");
								relate_talk.setVisibility(View.VISIBLE);
							
							relate_talk.postDelayed(new Runnable() {

								@Override
								public void run() {
									relate_talk.setVisibility(View.GONE);

								}
							}, 800);
						}
					}, 1000);
					reword = "2";
				} else {
					reword = "1";
				}
			}
			break;
		}
		
		super.onClick(v);
	}
	
	public void finishAppointment(final AppointmentDetailBean appointmentDetailBean) {
		// Asks the server to set the appointment to status 3. The response carries the updated
		// appointment, and its status and service type choose which screen replaces this one.
		new TaskGet(String.format("http://api.clinic.example:8080/mtp/setAppointmentStatus.htm?apptId=%s&status=3", appointmentDetailBean.id), new TaskGet.CallBack() {
			
			@Override
			public void getMessage(String url, String responseResult) {
				
				try {
					if(ResultUtil.isSuccess(responseResult)) {
						ResponseBean.AppointmentDetailResponse appointmentDetailResponse = new Gson().fromJson(responseResult, ResponseBean.AppointmentDetailResponse.class);
						AppointmentDetailBean appointmentDetailBean = appointmentDetailResponse.data;
						switch (appointmentDetailBean.status) {
						case Constants.APPOINTMENT_STATUS_NEEDPAY:
							Intent intent = new Intent(ConsultingActivity.this, AppointmentPayActivity.class);
							intent.putExtra("bean", appointmentDetailBean);
							startActivity(intent);
							finish();
							break;
						case Constants.APPOINTMENT_STATUS_NEEDCONFIRM:
							intent = new Intent(ConsultingActivity.this, AppointmentNeedConfirmActivity.class);
							intent.putExtra("bean", appointmentDetailBean);
							startActivity(intent);
							finish();
							break;
						case Constants.APPOINTMENT_STATUS_READY:
							if(appointmentDetailBean.serviceType == 1) {
								intent = new Intent(ConsultingActivity.this, VisitDoctorActivity.class);
								intent.putExtra("bean", appointmentDetailBean);
								startActivity(intent);
								finish();
							} else if(appointmentDetailBean.serviceType == 2) {
								// A ready appointment with service type 2 reopens this chat screen
								// with the fresh bean and closes the current copy.
								intent = new Intent(ConsultingActivity.this, ConsultingActivity.class);
								intent.putExtra("bean", appointmentDetailBean);
								startActivity(intent);
								finish();
							}
							break;
						case Constants.APPOINTMENT_STATUS_FINISHED:
						case Constants.APPOINTMENT_STATUS_REJECTED:
							if(appointmentDetailBean.serviceType == 1) {
								intent = new Intent(ConsultingActivity.this, AppointmentCompletedActivity.class);
								intent.putExtra("bean", appointmentDetailBean);
								startActivity(intent);
								finish();
							} else if(appointmentDetailBean.serviceType == 2) {
								intent = new Intent(ConsultingActivity.this, ConsultCompletedActivity.class);
								intent.putExtra("bean", appointmentDetailBean);
								startActivity(intent);
								finish();
							}
							break;
						}
					} else {
						Utils.showToast(ResultUtil.getResultMsg(responseResult));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}
	
	@Override
	public void getMessage(String url, String responseResult) {
		try {
			if(ResultUtil.isSuccess(responseResult)) {
				Gson gson = new Gson();
				// Responses are matched to request kinds by the part of the URL before "?". For a
				// send URL that part is a prefix of the send template only, so it is handled in
				// the second branch.
				String preUrl = url.substring(0, url.indexOf("?"));
				if("http://api.clinic.example:8080/mtp/chat/myMessage.htm?sessionId=%s&fromId=%s&size=%s".startsWith(preUrl)) {
					ResponseBean.NewMessageListResponse responseBean = gson.fromJson(responseResult, ResponseBean.NewMessageListResponse.class);
					// The server page is sorted through NewMessageBean's natural ordering before
					// it is shown.
					Collections.sort(responseBean.data);
					if(TextUtils.equals("0", fromId)) {
						mAdapter.setList(responseBean.data);
						notifyListDataSetChanged();
					} else {
						// Older pages are inserted at the top without the scroll-to-bottom that
						// notifyListDataSetChanged does, so the visible position is not reset.
						mAdapter.getList().addAll(0, responseBean.data);
						mAdapter.notifyDataSetChanged();
					}
				} else if("http://api.clinic.example:8080/mtp/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s".startsWith(preUrl)) {
					JSONObject jsonObject = new JSONObject(responseResult).getJSONObject("data");
					// The map gives back the same bean object that was added to the list, so
					// setting its ids and disSended updates that row in place.
					NewMessageBean newMessageBean = uploadMessageMap.get(url);
					newMessageBean.sessionId = jsonObject.getString("sessionId");
					newMessageBean.msgId = jsonObject.getString("msgId");
					newMessageBean.disSended = 0;
					notifyListDataSetChanged();
				} 
			} else {
				Utils.showToast(ResultUtil.getResultMsg(responseResult));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void selectImage() {
		// Offers camera, gallery or cancel; either choice goes on in onActivityResult through its
		// request code.
		Utils.showBaseDialog(
				ConsultingActivity.this,
				"选照片",
				null,
				null,
				"照相机拍照",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							Uri fileUri = Utils
									.getOutputImageFileUri(ConsultingActivity.this);
							// Stored so that onActivityResult can pass the captured file to the
							// cropper, because the camera is told to write to this URI.
							mCaptureFilePath = fileUri.getPath();

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(
									intent,
									Constants.CAMERA_WITH_DATA);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				"从照片库选择",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						Intent i = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(
								i,
								Constants.PHOTO_PICKED_WITH_DATA);
					}
				}, "取消", null).show();

	}
	
	public void sendImage(String filename) {
		// Works like sendSound: the message is shown first with the local path, uploaded as type
		// 2, then sent with the returned path and thumbnail.
		if(Utils.netState(getApplicationContext())){
			try {
				JSONObject dataJsonObject = new JSONObject();
				dataJsonObject.put("path", filename);
				dataJsonObject.put("thumb", filename);
				// Width and height are always 100 in the message JSON, whatever the real image
				// size.
				dataJsonObject.put("width", 100);
				dataJsonObject.put("height", 100);
				long sendTime = Calendar.getInstance().getTimeInMillis();
				
				NewMessageBean newMessageBean = getBaseMsg(Constants.MessageType.IMAGE);
			    newMessageBean.msg = dataJsonObject.toString();
			    newMessageBean.gmtCreateTime = sendTime;
			    mAdapter.getList().add(newMessageBean);
			    notifyListDataSetChanged();
			    
				RequestParams params = new RequestParams();
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.STRICT,
						Constants.BOUNDARY, Charset
								.defaultCharset());
				multipartEntity.addPart("type",
						new StringBody(String.valueOf(2)));
				multipartEntity.addPart("ownerId",
						new StringBody(MyApplication.getCurrentUserId()));
				
				HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
				ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
				if(!TextUtils.isEmpty(filename)) {
					fileBodies.add(new FileBody(new File(filename), "image/jpeg"));
				}
				mutiFileParams.put("myfiles", fileBodies);
				
				for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams
						.entrySet()) {
					ArrayList<ContentBody> filelist = entry.getValue();
					if (filelist != null) {
						for (ContentBody contentBody : filelist) {
							multipartEntity.addPart(entry.getKey(),
									contentBody);
						}
					}
				}
				
				params.setBodyEntity(multipartEntity);
				params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);//用户token
				HttpUtils http = new HttpUtils();
				http.configTimeout(30000);
				String url = String.format("http://api.clinic.example:8080/mtp/upload.htm?ownerId=%s&type=%s", MyApplication.getCurrentUserId(), 2);
				http.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								mProgressBar.setVisibility(View.GONE);
							}
							
							@Override
							public void onStopped() {
								mProgressBar.setVisibility(View.GONE);
								super.onStopped();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									if (ResultUtil.isSuccess(responseInfo.result)) {
										JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("data");
										String path = jsonObject.getJSONArray("path").getString(0);
										// Image uploads also return a "thumbs" array; the first
										// path and first thumbnail are put into the message before
										// it is sent.
										String thumb = jsonObject.getJSONArray("thumbs").getString(0);
										dataJsonObject.put("path", path);
										dataJsonObject.put("thumb", thumb);
										String url = String.format("http://api.clinic.example:8080/mtp/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s", appointmentBean.sessionId, Constants.MessageType.IMAGE, URLEncoder.encode(dataJsonObject.toString(), "utf-8"), sendTime);
										uploadMessageMap.put(url, newMessageBean);
										new TaskGet(url, ConsultingActivity.this).execute();
									} else {
										Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
									}
								} catch (Exception e) {
									Utils.showToast("发送失败");
								}
								mProgressBar.setVisibility(View.GONE);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		is_send = false;
	}
	
	/**
	 * Text messages skip both the network check and the upload. The message is URL-encoded into
	 * the query, and the raw text is used if encoding throws.
	 */
	public void sendMsg(String msg) {
		long sendTime = Calendar.getInstance().getTimeInMillis();
		NewMessageBean newMessageBean = getBaseMsg(Constants.MessageType.TEXT);
		newMessageBean.msg = msg;
		newMessageBean.gmtCreateTime = sendTime;
		mAdapter.getList().add(newMessageBean);
		// Calls the adapter directly, so unlike the other send paths the list is not scrolled to
		// the new message.
		mAdapter.notifyDataSetChanged();
		String encodedMsg;
		try {
			encodedMsg = URLEncoder.encode(msg, "utf-8");
		} catch (Exception e) {
			encodedMsg = msg;
		}
		String url = String.format("http://api.clinic.example:8080/mtp/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s", appointmentBean.sessionId, Constants.MessageType.TEXT, encodedMsg, sendTime);
		uploadMessageMap.put(url, newMessageBean);
		new TaskGet(url, ConsultingActivity.this).execute();
		// Clearing the box fires afterTextChanged, which swaps the send button back to the
		// add-photo button.
		messageInputView.setText("");
	}
	
	private NewMessageBean getBaseMsg(int msgType) {
		// Fills the sender fields from the current user; the server ids are filled later by
		// getMessage when the send is confirmed.
		NewMessageBean newMessageBean = new NewMessageBean();
		newMessageBean.userId = MyApplication.getCurrentUserId();
		newMessageBean.msgType = msgType;
		newMessageBean.nickName = MyApplication.getUserInfo().nickName;
		newMessageBean.avatar = MyApplication.getUserInfo().avatar;
		return newMessageBean;
	}
	
	@ViewInject(R.id.consult_info)
	private View consultInfoView;
	
	@ViewInject(R.id.open_consult_info)
	private View openConsultInfoView;
	
	@ViewInject(R.id.reword_text)
	private TextView rewordtext;
	@ViewInject(R.id.speak_btn)
	private Button speakBtnView;
	
	@ViewInject(R.id.message_input)
	private EditText messageInputView;
	
	@ViewInject(R.id.switch_btn)
	private ImageView switchBtnView;
	
	@ViewInject(R.id.add_btn)
	private ImageView addBtnView;
	
	@ViewInject(R.id.send_btn)
	private Button sendBtnView;
	
	@ViewInject(R.id.my_avatar)
	private ImageView myAvatarView;
	
	@ViewInject(R.id.my_name)
	private TextView myNameView;
	
	@ViewInject(R.id.appointment_time)
	private TextView appointmentTimeView;
	
	@ViewInject(R.id.appointment_description)
	private TextView appointmentDescriptionView;
	
	public void notifyListDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		// The jump to the end is posted so it runs after the adapter change has been handled.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.getRefreshableView().setSelection(mAdapter.getCount());
			}
		});
	}
	
	// A tap on the patient's avatar opens the patient; a long press on a text copies it.
	@Override
	public void onViewClickListener(int vid, int position) {
		NewMessageBean bean = mAdapter.getList().get(position);
		// Taps on the current user's own avatar are ignored; only the other side's avatar opens
		// the patient detail screen.
		if (vid == R.id.listitem_avatar && !TextUtils.equals(bean.userId, MyApplication.getCurrentUserId())) {
			startActivity(new Intent(this, MyPatientDetailActivity.class).putExtra("userId", bean.userId));
		}
	}

	@Override
	public void onViewLongClickListener(int vid, int position) {
		// Only text rows can be copied; the message's msg string goes to the clipboard under the
		// label "msg".
		if (vid == R.id.listitem_text_msg) {
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("msg", mAdapter.getList().get(position).msg));
			Utils.showToast("已复制");
		}
	}

	@Override
	public void onSoundPlayendListener(boolean right, int position) {
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			// The action is checked again inside the receiver, and only matching intents are
			// parsed.
			boolean isReceiver = TextUtils.equals(intent.getAction(), MESSAGE_RECEIVER);
			try {
				if(isReceiver) {
					String responseResult = intent.getStringExtra("message");
					NewMessageBean messageBean = new Gson().fromJson(responseResult, NewMessageBean.class);
					// With no rows yet, a new one-item list is set on the adapter rather than
					// appending to the existing list.
					if(mAdapter.getCount() == 0) {
						ArrayList<NewMessageBean> arrayList = new ArrayList<>();
						arrayList.add(messageBean);
						mAdapter.setList(arrayList);
					} else {
						mAdapter.getList().add(messageBean);
					}
					notifyListDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}

/*
 * Runs a three-step form for asking a doctor a question or booking an appointment or consultation,
 * then posts it as a multipart request. The integer serviceType from the launching intent (0, 1 or
 * 2) decides the title, which extra fields show, which checks apply and which endpoint receives
 * the post, while doctorBean from the same intent names the doctor. currentStep tracks the visible
 * page and is advanced only by the submit button in onClick. Photos go from selectImage through
 * the camera or gallery, then a crop screen, back into picList1 or picList2 in onActivityResult,
 * and toSubmit uploads both lists together.
 */
package com.renralin.android.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.AddImageListAdapter;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.DoctorCalendarBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.HorizontalListView;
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

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AskQuestionActivity extends BaseActivity {
	
	@ViewInject(R.id.question_list_1)
	private HorizontalListView mListView1;
	
	@ViewInject(R.id.question_list_2)
	private HorizontalListView mListView2;
	
	@ViewInject(R.id.question_gender)
	private TextView questionGenderView;
	
	@ViewInject(R.id.question_age)
	private EditText questionAgeView;
	
	@ViewInject(R.id.question_process_input)
	private TextView questionProcessView;
	
	@ViewInject(R.id.question_diagnose)
	private EditText questionDiagnoseView;
	
	@ViewInject(R.id.appointment_date)
	private EditText appointmentDateView;
	
	@ViewInject(R.id.appointment_real_name_input)
	private EditText appointmentRealNameView;
	
	@ViewInject(R.id.appointment_address)
	private EditText appointmentAddressView;
	
	@ViewInject(R.id.appointment_phone)
	private EditText appointmentPhoneView;
	
	@ViewInject(R.id.left_title)
	private TextView leftTitle;
	
	@ViewInject(R.id.question_step_1)
	private TextView step1View;
	
	@ViewInject(R.id.question_step_2)
	private TextView step2View;
	
	@ViewInject(R.id.question_step_3)
	private TextView step3View;
	
	@ViewInject(R.id.appointment_id_input)
	private EditText appointmentIdView;
	
	@ViewInject(R.id.question_step_1_layout)
	private View step1Layout;
	
	@ViewInject(R.id.question_step_2_layout)
	private View step2Layout;
	
	@ViewInject(R.id.question_step_3_layout)
	private View step3Layout;
	
	@ViewInject(R.id.submit_btn)
	private TextView submitBtn;
	
	@ViewInject(R.id.ask_question_input)
	private EditText askQuestionInput;
	
	private AddImageListAdapter mAdapter1;
	private AddImageListAdapter mAdapter2;
	/**
	 * Each list keeps a null entry at its end that taps treat as the request to add an image; real
	 * paths are inserted before it, so size() is always the photo count plus one.
	 */
	private ArrayList<String> picList1 = new ArrayList<String>();
	private ArrayList<String> picList2 = new ArrayList<String>();
	
	/**
	 * Path the camera is told to write to, kept across the camera round trip because that result
	 * is read from this path rather than from the returned intent.
	 */
	private String mCaptureFilePath;
	
	/**
	 * Which list (1 or 2) the next cropped image goes into; any value other than 1 sends it to
	 * picList2.
	 */
	private int selectIndex;
	/**
	 * 0, 1 and 2 are the three form pages; the submit button moves 0 to 1 to 2, then submits from
	 * 2.
	 */
	private int currentStep = 0;
	private DoctorBean doctorBean;
	private int serviceType;
	/**
	 * Stays null until the calendar screen returns a pick, and the step 0 check for serviceType 1
	 * refuses to advance while it is null.
	 */
	private DoctorCalendarBean doctorCalendarBean;
	/**
	 * Rows for the course picker, built once in onCreate from Constants.processArray, each under
	 * the key "value" that the SimpleAdapter maps to its text view.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		ViewUtils.inject(this);
		// doctorBean is read only on paths reached for serviceType 1 or 2: the titles, the
		// calendar launch and the submitted doctorId.
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
		serviceType = getIntent().getIntExtra("serviceType", 0);
		
		switch (serviceType) {
	    case 0:
	    	initMiddleTitle("快速提问");
			break;
	    case 1://预约挂号
	    	initMiddleTitle(String.format("%s医生门诊预约", doctorBean.name));
	    	findViewById(R.id.appointment_date_contact_title).setVisibility(View.VISIBLE);
	    	findViewById(R.id.appointment_date_contact_layout).setVisibility(View.VISIBLE);
	    	findViewById(R.id.appointment_userinfo_layout).setVisibility(View.VISIBLE);
	    	
			break;
	    case 2://预约咨询
	    	initMiddleTitle(String.format("%s医生咨询预约", doctorBean.name));
	    	
			break;
		default:
			break;
	    }
		
		leftTitle.setText("取消");
		
		mAdapter1 = new AddImageListAdapter(this);
		mAdapter2 = new AddImageListAdapter(this);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);
		// Seed each list with its trailing null placeholder before handing it to the adapter, so
		// an empty list still offers one tap target.
		picList1.add(null);
		picList2.add(null);
		mAdapter1.setList(picList1);
		mAdapter2.setList(picList2);
		
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the adapter's deleteFlag is set, a tap only clears it and opens nothing;
				// otherwise only a tap on the empty placeholder opens the image chooser.
				if (mAdapter1.deleteFlag) {
					mAdapter1.deleteFlag = false;
				} else {
					String image = mAdapter1.getList().get(position);
					if (TextUtils.isEmpty(image)) {
						selectImage();
						// Setting selectIndex after showing the dialog still works because the
						// dialog returns at once and the image arrives later in onActivityResult.
						selectIndex = 1;
					}
				}
            }
        });
		
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter2.deleteFlag) {
					mAdapter2.deleteFlag = false;
				} else {
					String image = mAdapter2.getList().get(position);
					if (TextUtils.isEmpty(image)) {
						selectImage();
						selectIndex = 2;
					}
				}
            }
        });
		
		// Age is the current year minus the birth year; if the birthday fails to parse, calendar
		// keeps the current time and the age field shows 0.
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		questionGenderView.setText(userInfoBean.gender == 1 ? "男" : "女");
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(userInfoBean.birthday));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int birthYear = calendar.get(Calendar.YEAR);
		questionAgeView.setText(String.valueOf(currentYear - birthYear));
		
		// Put the cursor after the prefilled age so typing continues at the end.
		questionAgeView.setSelection(questionAgeView.getText().length());
		
		for (String item : Constants.processArray) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("value", item);
			dataList.add(map);
		}
	}
	
	@Override
	@OnClick({R.id.submit_btn, R.id.left_title, R.id.question_gender_layout, R.id.question_process_layout, R.id.question_process_input, R.id.appointment_date_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Checks run in order and the first failure shows a message and returns, leaving
			// currentStep and the visible page unchanged.
			if (currentStep == 0) {//1到2
				if (serviceType == 1) {
					if (appointmentRealNameView.getText().toString().trim().length() == 0) {
						Utils.showToast("请输入真实姓名");
						return;
					}
					int idLength = appointmentIdView.getText().toString().trim().length();
					if (idLength == 0) {
						Utils.showToast("请输入身份证号");
						return;
					}
					// After trimming, the ID number must be exactly 18 characters; length alone is
					// checked.
					if (idLength != 18) {
						Utils.showToast("请输入正确的身份证号");
						return;
					}
				}
				if (questionGenderView.getText().length() == 0) {
					Utils.showToast("请选择性别");
					return;
				}
				if (questionAgeView.getText().toString().trim().length() == 0) {
					Utils.showToast("请输入年龄");
					return;
				}
				if (questionProcessView.getText().length() == 0) {
					Utils.showToast("请选择病程");
					return;
				}
				if (serviceType == 1) {
					if (doctorCalendarBean == null) {
						Utils.showToast("请选择预约日期");
						return;
					}
					if (appointmentPhoneView.getText().length() == 0) {
						Utils.showToast("请输入手机号码");
						return;
					}
				}
				// Show only the page for the next step and swap the step indicator drawables so
				// the active step uses stepflag_9.
				step1Layout.setVisibility(View.GONE);
				step2Layout.setVisibility(View.VISIBLE);
				step3Layout.setVisibility(View.GONE);
				step1View.setBackgroundResource(R.drawable.step_gray_2_9);
				step2View.setBackgroundResource(R.drawable.stepflag_9);
				step3View.setBackgroundResource(R.drawable.step_gray_1_9);
				currentStep = 1;
			} else if (currentStep == 1) {//2到3
				if (askQuestionInput.getText().toString().trim().length() == 0) {
					Utils.showToast("请输入病情描述");
					return;
				}
				step1Layout.setVisibility(View.GONE);
				step2Layout.setVisibility(View.GONE);
				step3Layout.setVisibility(View.VISIBLE);
				step1View.setBackgroundResource(R.drawable.step_gray_2_9);
				step2View.setBackgroundResource(R.drawable.step_gray_1_9);
				step3View.setBackgroundResource(R.drawable.stepflag_9);
				submitBtn.setText("提交");
				currentStep = 2;
			} else if (currentStep == 2) {//提交
				// Because of the trailing placeholder, size 4 means three photos; for example
				// three photos give [a, b, c, null], which passes. Only picList1 is counted.
				if (picList1.size() < 4) {
					Utils.showToast("需要至少提交3张病状照片");
					return;
				}
				toSubmit();
			}
			break;

		case R.id.question_gender_layout:
			// Two-button dialog whose buttons write the chosen gender straight into the gender
			// view.
			Dialog genderDialog = Utils.showBaseDialog(this, "选择性别", null, null, "女", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					questionGenderView.setText("女");
				}
			}, "男", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					questionGenderView.setText("男");
				}
			});
			genderDialog.show();
			break;
			
		case R.id.appointment_date:
		case R.id.appointment_date_layout:
			// Request code 1000 is matched in onActivityResult, which stores the returned
			// DoctorCalendarBean and fills the date and address fields.
			Intent intentCalendar = new Intent(this, DoctorCalendarActivity.class);
			intentCalendar.putExtra("doctorId", doctorBean.userId);
			startActivityForResult(intentCalendar, 1000);
			break;
			
		case R.id.question_process_input:
		case R.id.question_process_layout:
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_listview_layout, null);
			ListView dialogListView = (ListView) dialogView.findViewById(R.id.list);
			// The blank header takes position 0, so the click handler reads dataList at position
			// minus one.
			dialogListView.addHeaderView(new View(this));
			SimpleAdapter dialogListAdapter = new SimpleAdapter(this, dataList, R.layout.listitem_single_text, new String[]{"value"}, new int[]{android.R.id.text1});
			dialogListView.setAdapter(dialogListAdapter);
			final Dialog listDialog = Utils.showBaseDialog(this, "病程选择", null, dialogView, "取  消", null, null, null);
			listDialog.show();
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position 0 is the header view
					HashMap<String, String> map = dataList.get(position - 1);
					questionProcessView.setText(map.get("value"));
					listDialog.dismiss();
				}
			});
			break;
			
		case R.id.left_title:
			checkBack();
			break;

		default:
			break;
		}
		// The base class sees every click after this class handles it, including the submit and
		// back paths.
		super.onClick(v);
	}
	
	private void toSubmit() {
		// A GONE progress bar means no request is in flight; it stays VISIBLE until a callback
		// hides it, so repeated taps cannot send twice.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			ProgressDialogUtils.showProgressDialog(this, "提交中...");
			
			String genderStr = questionGenderView.getText().toString();
			String questionStr = askQuestionInput.getText().toString().trim();
			String ageStr = questionAgeView.getText().toString();
			String processStr = questionProcessView.getText().toString();
			String diagnoseStr = questionDiagnoseView.getText().toString();
			
			StringBuffer sb = new StringBuffer();
			// The content text lists the patient line, course, optional prior diagnosis and
			// description, each ending in CRLF; the diagnosis line is left out when that field is
			// empty.
			sb.append("患者：").append(MyApplication.getUserInfo().name).append(",").append(genderStr).append(",").append(ageStr).append("岁\r\n");
			sb.append("病程：").append(processStr).append("\r\n");
			if (!TextUtils.isEmpty(diagnoseStr)) {
				sb.append("既往诊断：").append(diagnoseStr).append("\r\n");
			}
			sb.append("病情描述：").append(questionStr).append("\r\n");
			
			try {
				RequestParams params = new RequestParams();
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT, Constants.BOUNDARY, Charset.defaultCharset());
				multipartEntity.addPart("content", new StringBody(sb.toString()));
				// serviceType 1 adds the doctor, the chosen calendar slot and phone, 2 adds only
				// the doctor, and 0 sends just the content and images.
				if (serviceType == 1) {
					multipartEntity.addPart("doctorId", new StringBody(doctorBean.userId));
		    		multipartEntity.addPart("appointmentDate", new StringBody(doctorCalendarBean.appointmentDate));
		    		multipartEntity.addPart("dayFlag", new StringBody(String.valueOf(doctorCalendarBean.dayFlag)));
		    		multipartEntity.addPart("hospitalId", new StringBody(doctorCalendarBean.hospitalId));
		    		multipartEntity.addPart("branchId", new StringBody(doctorCalendarBean.branchId));
		    		multipartEntity.addPart("phone", new StringBody(appointmentPhoneView.getText().toString().trim()));
		    		multipartEntity.addPart("serviceType", new StringBody("1"));
		    	} else if (serviceType == 2) {
		    		multipartEntity.addPart("doctorId", new StringBody(doctorBean.userId));
		    		multipartEntity.addPart("serviceType", new StringBody("2"));
		    	}
				
				// Photos from both lists go under the one part name "images", picList1 first, with
				// the null placeholders skipped.
				HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
				ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
				for (String path : picList1) {
					if (!TextUtils.isEmpty(path)) {
						fileBodies.add(new FileBody(new File(path), "image/jpeg"));
					}
				}
				for (String path : picList2) {
					if (!TextUtils.isEmpty(path)) {
						fileBodies.add(new FileBody(new File(path), "image/jpeg"));
					}
				}
				mutiFileParams.put("images", fileBodies);
				
				for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams.entrySet()) {
					ArrayList<ContentBody> filelist = entry.getValue();
					if (filelist != null) {
						for (ContentBody contentBody : filelist) {
							multipartEntity.addPart(entry.getKey(), contentBody);
						}
					}
				}
				params.setBodyEntity(multipartEntity);
				
				// The signed-in user's token travels as the U2_TOKEN header.
				params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
				HttpUtils http = new HttpUtils();
				// Requests give up after 30000 ms, that is 30 seconds.
				http.configTimeout(30000);
				String url;
				// Quick questions (0) post to addQuestion; booked appointments and consultations
				// both post to submitAppointment.
				if (serviceType == 0) {//快速提问
					url = String.format("http://www.clinic-server.example:8080/mtp/addQuestion.htm", MyApplication.getCurrentUserId());
				} else {//挂号、咨询提交
					url = "http://www.clinic-server.example:8080/mtp/submitAppointment.htm";
				}
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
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
					public void onSuccess(ResponseInfo<String> response) {
						try {
							// Only a successful result closes the screen; otherwise the server's
							// message is shown, and a parse error shows a generic failure.
							if (ResultUtil.isSuccess(response.result)) {
								Utils.showToast("发送成功");
								finish();
							} else {
								Utils.showToast(ResultUtil.getResultMsg(response.result));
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through checkBack; other keys go to the base
		// class.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void checkBack() {
		// Confirm before leaving when a description was typed or picList1 holds at least one photo
		// (size above 1 because of the placeholder); otherwise close at once.
		if (askQuestionInput.getText().length() > 0 || picList1.size() > 1) {
			Utils.showBaseDialog(this, "", "", null, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AskQuestionActivity.this.finish();
				}
			}, "取消", null).show();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and any exception while reading them is printed and
		// dropped.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case 1000:
					doctorCalendarBean = (DoctorCalendarBean) data.getSerializableExtra("bean");
					appointmentDateView.setText(doctorCalendarBean.appointmentDate + "(" + doctorCalendarBean.dayFlagStr + ")");
					appointmentAddressView.setText(doctorCalendarBean.hospitalName);
					appointmentAddressView.append(" ");
					appointmentAddressView.append(doctorCalendarBean.branchName);
					break;
					
				// A gallery pick is turned into a file path and sent to the crop screen, whose
				// result comes back as CAMERA_CROP_DATA.
				case Constants.PHOTO_PICKED_WITH_DATA:
					Uri selectedImage = data.getData();
					Intent cropIntent = new Intent(this, CropperActivity.class);
					cropIntent.putExtra("path", Utils.getRealPathFromURI(this, selectedImage));
					startActivityForResult(cropIntent, Constants.CAMERA_CROP_DATA);
					break;
					
				case Constants.CAMERA_CROP_DATA:
					if (selectIndex == 1) {
						// Inserting at size() - 1 keeps the placeholder last: [a, null] has size
						// 2, so the new path goes to index 1, giving [a, path, null].
						picList1.add(picList1.size() - 1, data.getStringExtra("path"));
						mAdapter1.notifyDataSetChanged();
					} else {
						picList2.add(picList2.size() - 1, data.getStringExtra("path"));
						mAdapter2.notifyDataSetChanged();
					}
					break;
					
				// The camera wrote to mCaptureFilePath, so that stored path, not the returned
				// intent, is passed on to cropping.
				case Constants.CAMERA_WITH_DATA:
					Intent intent = new Intent(this, CropperActivity.class);
					intent.putExtra("path", mCaptureFilePath);
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 选择相册或者照相机
	 */
	public void selectImage() {
		// Both choices end at the crop screen through onActivityResult; cancel does nothing.
		Utils.showBaseDialog(this, "选照片", null, null, "照相机拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Uri fileUri = Utils.getOutputImageFileUri(AskQuestionActivity.this);
					// Save the output path before launching, since the camera result is matched
					// back to it later.
					mCaptureFilePath = fileUri.getPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        	intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		        	startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "从照片库选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(
	                    Intent.ACTION_PICK,
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	            startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
			}
		}, "取消", null).show();
	}
}

/*
 * Collects a doctor's certification details (name, gender, a city picked on a two-level
 * province/city wheel, hospital, department, title, specialties, an avatar and certificate photos)
 * and posts them as one multipart request. Picker screens are opened with startActivityForResult,
 * and onActivityResult writes their names and ids into fields that submit() validates and sends.
 * Photos come from the camera or the gallery and then pass through CropperActivity; the isAvatar
 * flag, set before picking, decides whether the cropped path becomes the avatar or joins the
 * certificate list. The wheel dialog's view is built once in onCreate and reused, and its
 * listeners keep the chosen province and city ids in fields read by the hospital picker and by
 * submit. Leaving asks for confirmation, clears the stored user and returns to login.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.AddImageListAdapter;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.DistrictBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.DistrictCodeUtils;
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
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DoctorAuthActivity extends BaseActivity {

	/**
	 * Request codes for the picker screens; they share one switch in onActivityResult with the
	 * Constants photo codes, so a duplicate value would fail to compile as a case label.
	 */
	private static final int request_select_hospital = 100;
	private static final int request_select_branch = 101;
	private static final int request_select_disease = 102;
	private static final int request_select_professional = 103;

	@ViewInject(R.id.doctor_avatar)
	private ImageView doctorAvatarView;
	@ViewInject(R.id.doctor_name)
	private EditText doctorNameView;
	@ViewInject(R.id.doctor_gender)
	private EditText doctorGenderView;
	@ViewInject(R.id.doctor_city)
	private EditText doctorCityView;
	@ViewInject(R.id.doctor_hospital)
	private EditText doctorHospitalView;
	@ViewInject(R.id.doctor_branch)
	private EditText doctorBranchView;
	@ViewInject(R.id.doctor_professional)
	private EditText doctorProfessionalView;
	@ViewInject(R.id.doctor_disease)
	private EditText doctorDiseaseView;
	@ViewInject(R.id.doctor_description)
	private EditText doctorDescriptionView;
	// 上传图片布局
	@ViewInject(R.id.professional_list)
	private HorizontalListView mListView;
	/**
	 * Backs the horizontal certificate list over picList, and is asked for getImageList() when
	 * submitting.
	 */
	private AddImageListAdapter mAdapter;

	@ViewInject(R.id.doctor_graduation)
	private EditText doctorGraduationView;
	@ViewInject(R.id.doctor_career)
	private EditText doctorCareerView;
	@ViewInject(R.id.doctor_research)
	private EditText doctorResearchView;
	@ViewInject(R.id.doctor_achievement)
	private EditText doctorAchievementView;
	@ViewInject(R.id.left_title)
	private TextView leftTitleView;
	/**
	 * Display names and ids returned by the pickers; submit() requires the three ids, while the
	 * names are only sent when present.
	 */
	private String branch;
	private String hospital;
	private String professional;
	private String hospitalId;
	private String branchId;
	private String professionalId;
	/**
	 * Handed to SelectAdeptActivity so it can start from the current choice, then replaced by the
	 * list it returns.
	 */
	private ArrayList<DiseaseCategoryBean> selectedDiseaseList = new ArrayList<DiseaseCategoryBean>();
	/**
	 * 0 means not chosen yet and blocks submit; the gender dialog sets 1 for male and 2 for
	 * female.
	 */
	private int gender;
	/**
	 * Optional: stays null unless an avatar was cropped, and then the avatar part is left out of
	 * the request.
	 */
	private String avatarFilePath;
	private DisplayImageOptions mOptions;
	/**
	 * Always ends with a null placeholder entry; cropped certificate paths are inserted before it,
	 * and tapping the empty entry starts a new pick.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * Set before selectImage() and read only when the crop result arrives, to route the path to
	 * the avatar or the list.
	 */
	private boolean isAvatar;
	/**
	 * Created lazily on the first showMyDialog call and reused after that, so later opens keep the
	 * wheel positions.
	 */
	protected Dialog dialog;
	protected View wheelViewLayout;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private WheelView provinceWheel;
	private WheelView cityWheel;
	/**
	 * Camera output path, kept between launching the camera and its result, because that result
	 * carries no path of its own.
	 */
	private static String mCaptureFilePath;
	protected String provinceWheelStr;
	protected String cityWheelStr;
	/**
	 * True while either wheel is being dragged; onChanged then does nothing, and
	 * onScrollingFinished applies the final item once.
	 */
	protected boolean scrolling = false;
	protected String districtWheelStr;
	/**
	 * Ids (lid) of the chosen province and city; empty until a wheel settles or the dialog is
	 * first shown.
	 */
	protected String province = "";
	protected String city = "";
	protected String district = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key opens the confirmation dialog instead of closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * On confirm, opens LoginActivity, clears the global user info and finishes; cancel just
	 * closes the dialog.
	 */
	private void back() {
		Utils.showBaseDialog(this, "确定要退出吗？", null, null, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DoctorAuthActivity.this,
								LoginActivity.class);
						DoctorAuthActivity.this.startActivity(intent);
						MyApplication.setUserInfo(null);
						DoctorAuthActivity.this.finish();
					}
				}, "取消", null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_auth);
		ViewUtils.inject(this);
		createProgressBar();
		initMiddleTitle("医生认证");
		leftTitleView.setText("取消");
		initWheelData();
		mOptions = Utils.getDefaultOptions();
		mAdapter = new AddImageListAdapter(this);
		// Seeds the list with the null placeholder so the adapter has an "add" entry before any
		// photo exists.
		picList.add(null);
		mAdapter.setList(picList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the adapter has raised deleteFlag, this click only resets it, so a delete
				// tap does not also open the photo picker.
				if (mAdapter.deleteFlag) {
					mAdapter.deleteFlag = false;
				} else {
					String filePath = mAdapter.getList().get(position);

					// Only the empty placeholder entry opens the picker; taps on thumbnails that
					// already hold a path are ignored.
					if (TextUtils.isEmpty(filePath)) {
						isAvatar = false;
						selectImage();
					}
				}

			}
		});

	}

	/**
	 * Offers camera or gallery; both results come back through onActivityResult and go on to
	 * CropperActivity before being used.
	 */
	public void selectImage() {
		Utils.showBaseDialog(this, "选照片", null, null, "照相机拍照",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							// The output file is chosen and its path saved before launching, since
							// the camera writes there through EXTRA_OUTPUT and the crop step needs
							// that path.
							Uri u = Utils.getOutputImageFileUri(DoctorAuthActivity.this);
							mCaptureFilePath = u.getPath();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							DoctorAuthActivity.this.startActivityForResult(intent,
									Constants.CAMERA_WITH_DATA);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, "从照片库选择", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						DoctorAuthActivity.this.startActivityForResult(i,
								Constants.PHOTO_PICKED_WITH_DATA);
					}
				}, "取消", null).show();
	}

	/**
	 * The okBtn and cancelBtn ids live in the inflated wheel layout, so initWheelData also
	 * attaches this listener to them by hand.
	 */
	@OnClick({ R.id.submit_btn, R.id.doctor_avatar, R.id.left_title,
			R.id.doctor_gender_layout, R.id.doctor_gender,
			R.id.doctor_city_layout, R.id.doctor_city,
			R.id.doctor_hospital_layout, R.id.doctor_hospital,
			R.id.doctor_branch_layout, R.id.doctor_branch,
			R.id.doctor_professional_layout, R.id.doctor_professional,
			R.id.doctor_disease_layout, R.id.doctor_disease,R.id.cancelBtn,R.id.okBtn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			submit();
			break;
		case R.id.doctor_avatar:
			isAvatar = true;
			selectImage();
			break;
		case R.id.left_title:
			back();
			break;
		case R.id.doctor_gender_layout:
		case R.id.doctor_gender:
			Utils.showBaseDialog(this, "选择性别", null, null, "女",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doctorGenderView.setText("女");
							gender = 2;
						}
					}, "男", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doctorGenderView.setText("男");
							gender = 1;
						}
					}).show();

			break;
		case R.id.doctor_city_layout:
		case R.id.doctor_city:
			showMyDialog(wheelViewLayout);
			break;
		case R.id.doctor_hospital_layout:
		case R.id.doctor_hospital:
			// Hospital selection is blocked only when both province and city are empty; a province
			// alone is enough.
			if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
				Utils.showToast("请您选择所在的城市");
				break;
			}
			UserInfoBean userInfo = MyApplication.getUserInfo();
			// Stores the city id, or the province id when no city is set, into the global user
			// info before the hospital picker starts.
			userInfo.city = TextUtils.isEmpty(city) ? province : city;
			MyApplication.setUserInfo(userInfo);
			Intent intent = new Intent(this, SelectHospitalActivity.class);
			intent.putExtra("onlyHospital", true);
			startActivityForResult(intent, request_select_hospital);
			break;
		case R.id.doctor_branch_layout:
		case R.id.doctor_branch:
			intent = new Intent(this, SelectBranchActivity.class);
			intent.putExtra("onlyBranch", true);
			// Passes the current hospitalId, which is null or empty when no hospital has been
			// chosen yet.
			intent.putExtra("hospitalId", hospitalId);
			startActivityForResult(intent, request_select_branch);
			break;
		case R.id.doctor_professional_layout:
		case R.id.doctor_professional:
			intent = new Intent(this, SelectProfessionalActivity.class);
			startActivityForResult(intent, request_select_professional);
			break;
		case R.id.doctor_disease_layout:
		case R.id.doctor_disease:
			intent = new Intent(this, SelectAdeptActivity.class);
			intent.putExtra("list", selectedDiseaseList);
			startActivityForResult(intent, request_select_disease);
			break;
		case R.id.cancelBtn:
			dialog.dismiss();
			break;
		case R.id.okBtn:
			dialog.dismiss();
			// OK changes the form only when a province has been set; the city name wins over the
			// province name, and the hospital name, id and text are cleared so a hospital must be
			// picked again for the new place.
			if(!TextUtils.isEmpty(province)){
				if(!TextUtils.isEmpty(cityWheelStr)){
					doctorCityView.setText(cityWheelStr);
				}else{
					doctorCityView.setText(provinceWheelStr);
				}
				hospital = "";
				hospitalId = "";
				doctorHospitalView.setText("");
			}
			break;
		default:
			break;

		}
		// The base class also receives every click after the cases above.
		super.onClick(v);
	}

	/**
	 * Checks the fields in a fixed order and shows a toast for the first one missing; only when
	 * all pass is the request built and sent.
	 */
	private void submit() {
		final String doctorName = doctorNameView.getText().toString().trim();
		if (TextUtils.isEmpty(doctorName)) {
			Utils.showToast("请输入您的真实姓名");
		} else if (gender == 0) {
			Utils.showToast("请选择您的性别");
		} else if (TextUtils.isEmpty(hospitalId)) {
			Utils.showToast("请选择您所在的医院");
		} else if (TextUtils.isEmpty(branchId)) {
			Utils.showToast("请选择您所在的科室");
		} else if (TextUtils.isEmpty(professionalId)) {
			Utils.showToast("请选择您的职称");
		} else if (selectedDiseaseList == null
				|| selectedDiseaseList.size() == 0) {
			Utils.showToast("请选择您的专长");
		} else {
			String doctorDescription = doctorDescriptionView.getText()
					.toString().trim();
			// At least one certificate image from the adapter is required before anything is sent.
			if (mAdapter.getImageList().size() == 0) {

				Utils.showToast("请上传证件照片");
			} else {
				String doctorGraduation = doctorGraduationView.getText()
						.toString().trim();
				String doctorCareer = doctorCareerView.getText().toString()
						.trim();
				String doctorResearch = doctorResearchView.getText().toString()
						.trim();
				String doctorAchievement = doctorAchievementView.getText()
						.toString().trim();
				// The progress bar doubles as an in-flight guard: if it is already visible a
				// request is pending and this call returns, so repeated taps send once.
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else {
					return;
				}
				try {
					@SuppressWarnings("deprecation")
					RequestParams params = new RequestParams();
					MultipartEntity multipartEntity = new MultipartEntity(
							HttpMultipartMode.STRICT,
							Constants.BOUNDARY,
							Charset.defaultCharset());

					multipartEntity.addPart("name", new StringBody(doctorName));
					multipartEntity.addPart("gender", new StringBody(String
							.valueOf(gender)));
					// cityId holds the city id, or the province id when no city was chosen.
					multipartEntity
							.addPart(
									"cityId",
									new StringBody(TextUtils
											.isEmpty(city) ? province
											: city));
					if (!TextUtils.isEmpty(hospitalId)) {
						multipartEntity.addPart("hospitalId", new StringBody(
								hospitalId));
					}
					if (!TextUtils.isEmpty(branchId)) {
						multipartEntity.addPart("branchId", new StringBody(
								branchId));
					}
					if(!TextUtils.isEmpty(hospital)){
						multipartEntity.addPart("hospitalName", new StringBody(
								hospital));
					}
					if(!TextUtils.isEmpty(branch)){
						multipartEntity.addPart("branchName", new StringBody(
								branch));	
					}
					multipartEntity.addPart("professional", new StringBody(
							professional));
					multipartEntity.addPart("professionalId",
							new StringBody(professionalId));
					// Ids and names are joined with commas in the same order, e.g. beans (3, "A")
					// and (7, "B") give diseaseId "3,7" and disease "A,B".
					if (selectedDiseaseList != null) {
						StringBuffer ids = new StringBuffer();
						StringBuffer names = new StringBuffer();
						for (DiseaseCategoryBean bean : selectedDiseaseList) {
							if(ids.length() > 0){
								ids.append(",");
							}
							ids.append(bean.id);
							if(names.length() > 0){
								names.append(",");
							}
							names.append(bean.name);
						}
						
						multipartEntity.addPart("diseaseId", new StringBody(ids.toString()));
						multipartEntity.addPart("disease", new StringBody(names.toString()));
					}
					multipartEntity.addPart("description", new StringBody(
							doctorDescription));
					multipartEntity.addPart("graduation", new StringBody(
							doctorGraduation));
					multipartEntity.addPart("career", new StringBody(
							doctorCareer));
					multipartEntity.addPart("research", new StringBody(
							doctorResearch));
					multipartEntity.addPart("achievement", new StringBody(
							doctorAchievement));
	
					// The avatar is attached only when one was cropped.
					if (!TextUtils.isEmpty(avatarFilePath)) {
						multipartEntity.addPart("avatar", new FileBody(new File(
								avatarFilePath), "image/jpeg"));
					}
					// Each certificate path becomes its own repeated "images" part; the null
					// placeholder is skipped by the empty check.
					for (int i = 0; i < mAdapter.getImageList().size(); i++) {
						String picPath = mAdapter.getImageList().get(i);
						if (!TextUtils.isEmpty(picPath)) {
							multipartEntity.addPart("images", new FileBody(
									new File(picPath), "image/jpeg"));
						}
					}
					params.setBodyEntity(multipartEntity);
					// The current user's token goes in the U2_TOKEN header.
					params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
					HttpUtils http = new HttpUtils();
					//30秒超时
					http.configTimeout(30000);
					String url = "http://www.skincare.example:8080/api/rest/v1/submitDoctorCertification";
					http.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {
	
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
									System.out.println("---arg0---"
											+ responseInfo.result);
									try {
										// On success, opens the result screen, marks the stored
										// user with isPass 1 and the submitted name, then
										// finishes; otherwise the server's message is shown.
										if (ResultUtil
												.isSuccess(responseInfo.result)) {
											Utils.showToast("提交成功");
											Intent intent = new Intent(
													DoctorAuthActivity.this,
													DoctorAuthResultActivity.class);
											DoctorAuthActivity.this
													.startActivity(intent);
											UserInfoBean userInfo = MyApplication
													.getUserInfo();
											userInfo.isPass = 1;
											userInfo.name = doctorName;
											MyApplication.setUserInfo(userInfo);
											DoctorAuthActivity.this.finish();
										} else {
											Utils.showToast(ResultUtil
													.getResultMsg(responseInfo.result));
										}
	
									} catch (Exception e) {
										Utils.showToast("提交失败");
									}
									// Hides the progress bar after both outcomes, which allows
									// submitting again.
									mProgressBar.setVisibility(View.GONE);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only RESULT_OK results are handled; a cancelled picker leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera result has no path, so the saved mCaptureFilePath is handed to the
			// cropper.
			case Constants.CAMERA_WITH_DATA:// 拍照
				try {
					Intent intent = new Intent(this, CropperActivity.class);
					intent.putExtra("path", mCaptureFilePath);
					startActivityForResult(intent,
							Constants.CAMERA_CROP_DATA);
				} catch (Exception e) {
				}
				break;
			case Constants.PHOTO_PICKED_WITH_DATA:// 从照片库选择
				try {
					// The gallery returns a content Uri, which Utils.getRealPathFromURI turns into
					// a file path for the cropper.
					Uri selectedImage = data.getData();
					Intent intent = new Intent(this, CropperActivity.class);
					intent.putExtra("path", Utils.getRealPathFromURI(this,
							selectedImage));
					startActivityForResult(intent,
							Constants.CAMERA_CROP_DATA);
				} catch (Exception e) {
				}
				break;

			// The cropper returns the final file path in the "path" extra.
			case Constants.CAMERA_CROP_DATA:// 返回上传的图片地址
				try {
					if (isAvatar) {
						avatarFilePath = data.getStringExtra("path");
						mImageLoader.displayImage("file:///" + avatarFilePath,
								doctorAvatarView, mOptions);

					} else {
						// Inserts before the last slot so the placeholder stays last, e.g. [a,
						// null] becomes [a, b, null].
						picList.add(picList.size() - 1,
								data.getStringExtra("path"));
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				break;
			case request_select_hospital:
				try {
					hospital = data.getStringExtra("hospitalName");
					hospitalId = data.getStringExtra("hospitalId");
					doctorHospitalView.setText(hospital);
				} catch (Exception e) {
				}
				break;
			case request_select_branch:
				try {
					branch = data.getStringExtra("branchName");
					branchId = data.getStringExtra("branchId");
					doctorBranchView.setText(branch);
				} catch (Exception e) {
				}
				break;
			case request_select_disease:
				try {
					// The returned list replaces the old one, and its names are joined with commas
					// into the field.
					selectedDiseaseList = (ArrayList<DiseaseCategoryBean>) data
							.getSerializableExtra("list");
					if (selectedDiseaseList != null) {
						StringBuffer sb = new StringBuffer();
						for (DiseaseCategoryBean bean : selectedDiseaseList) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(bean.name);
						}
						doctorDiseaseView.setText(sb.toString());
					}
				} catch (Exception e) {
				}
				break;
			case request_select_professional:
				try {
					professional = data.getStringExtra("professional");
					professionalId = data.getStringExtra("professionalId");
					doctorProfessionalView.setText(professional);
				} catch (Exception e) {
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Inflates the wheel layout once, binds its views, fills the province wheel with the district
	 * list's labels and wires the listeners that keep province, city and their labels current.
	 */
	public void initWheelData(){
		wheelViewLayout = getLayoutInflater().inflate(R.layout.choose_two, null);
		ViewUtils.inject(this,wheelViewLayout);
		final ArrayList<DistrictBean> list = DistrictCodeUtils.getInstance(this)
				.getDistrictList();
		final String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.get(i).text;
		}
		provinceWheel = findWheelView(R.id.wheelview1);
		cityWheel = findWheelView(R.id.wheelview2);
		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(
				this, items);
		provinceAdapter.setTextSize(18);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.setVisibleItems(5);

		provinceWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Updates are skipped mid-drag; the scrolling listener applies the final choice.
				if (!scrolling) {
					DistrictBean districtBean = list.get(provinceWheel
							.getCurrentItem());
					provinceWheelStr = districtBean.text;
					province = districtBean.lid;
					// Refilling the city wheel also moves it to its middle item (see
					// updateCities).
					updateCities(cityWheel, districtBean);

				}
			}
		});
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;

				DistrictBean districtBean = list.get(provinceWheel
						.getCurrentItem());
				provinceWheelStr = districtBean.text;
				province = districtBean.lid;
				updateCities(cityWheel, districtBean);
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					DistrictBean districtBean = null;
					try {
						// Looks up the city under the current province; an index or list error is
						// caught and printed, and the city fields keep their old values.
						districtBean = list.get(provinceWheel.getCurrentItem())
								.getList().get(cityWheel.getCurrentItem());
						cityWheelStr = districtBean.text;
						city = districtBean.lid;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		cityWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				DistrictBean districtBean;
				try {
					districtBean = list.get(provinceWheel.getCurrentItem())
							.getList().get(cityWheel.getCurrentItem());
					cityWheelStr = districtBean.text;
					city = districtBean.lid;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// These buttons sit in the inflated layout, so they are wired to this activity's onClick
		// by hand.
		Button okBtn = (Button) wheelViewLayout.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) wheelViewLayout.findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Sets the province wheel's first position, reads its id and label, takes the city at the city
	 * wheel's current index, and then refills the city wheel.
	 */
	public void initProvince(){
		ArrayList<DistrictBean> list = DistrictCodeUtils.getInstance(this)
				.getDistrictList();
		provinceWheel.setCurrentItem(23);
		DistrictBean districtBean = list.get(provinceWheel
				.getCurrentItem());
		provinceWheelStr = districtBean.text;
		province = districtBean.lid;
		DistrictBean cityBean = list.get(provinceWheel
				.getCurrentItem()).getList().get(cityWheel
				.getCurrentItem());
		cityWheelStr = cityBean.text;
		city = cityBean.lid;
		updateCities(cityWheel, districtBean);
	}
	
	/**
	 * initProvince runs only when the dialog is first created; later opens keep the earlier
	 * selection.
	 */
	public  void showMyDialog(View view) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.Dialog);
			initProvince();
		}
		dialog.setContentView(view);
		// Width is the screen width less 20dp, and height is a fixed 200dp.
		dialog.getWindow().setLayout(
				MyApplication.screenWidth - Utils.dip2px(this, 20),
				Utils.dip2px(this, 200));
		dialog.show();
		dialog.show();

	}
	private WheelView findWheelView(int resId){
		return (WheelView) wheelViewLayout.findViewById(resId);
		
		
	}
	/**
	 * Rebuilds the city labels for the given province and selects the middle one, e.g. 5 cities
	 * give index 2, 4 give index 2, 1 gives index 0.
	 */
	private void updateCities(WheelView wheel, DistrictBean districtBean) {
		String[] items = new String[districtBean.getList().size()];
		for (int j = 0; j < items.length; j++) {
			items[j] = districtBean.getList().get(j).text;
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				items);
		adapter.setTextSize(18);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(items.length / 2);
	}

}

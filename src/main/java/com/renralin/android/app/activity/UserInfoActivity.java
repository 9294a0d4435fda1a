/*
 * Shows the logged-in user's profile from MyApplication.getUserInfo(), lets each field be edited,
 * and posts the whole edited profile to the server as one multipart request. Fields are edited
 * through dialogs, a date picker, a two-wheel region picker and child activities started for a
 * result. onCreate fills the views and state fields, queues certificate-photo downloads and builds
 * the region wheel layout. onClick routes taps to the pickers, and onActivityResult writes
 * returned values into fields that submit reads later. Every edit sets the right title to "提交"; a
 * successful submit stores the server's profile back into MyApplication and closes the screen.
 */
package com.renralin.android.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.DistrictBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.qinjia.utils.BitmapUtil;
import com.renralin.android.app.qinjia.utils.ImageCache;
import com.renralin.android.app.service.DownloadTask;
import com.renralin.android.app.service.DownloadTaskManager;
import com.renralin.android.app.service.DownloadTaskManagerThread;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.DistrictCodeUtils;
import com.renralin.android.app.utils.ResultUtil;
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
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity {

	@ViewInject(R.id.user_avatar)
	private ImageView avatarView;

	@ViewInject(R.id.user_name)
	private TextView nameView;

	@ViewInject(R.id.user_gender)
	private TextView genderView;

	@ViewInject(R.id.user_birthday)
	private TextView birthdayView;

	@ViewInject(R.id.user_city)
	private TextView cityView;

	@ViewInject(R.id.user_hospital)
	private TextView hospitalView;

	@ViewInject(R.id.user_branch)
	private TextView branchView;

	@ViewInject(R.id.user_adept)
	private TextView adeptView;

	@ViewInject(R.id.user_desc)
	private TextView descView;

	@ViewInject(R.id.user_certificate)
	private TextView certificateView;

	@ViewInject(R.id.right_title)
	private TextView rightTitleView;

	/**
	 * Holds the birthday. It is parsed from the profile, changed by the date picker and sent by
	 * submit as epoch milliseconds.
	 */
	private Calendar calendar;

	/**
	 * Path of the cropped avatar image. It is set only by a CAMERA_CROP_DATA result, and submit
	 * uploads it as "images" only when it is non-empty.
	 */
	private String avatarPath;

	/**
	 * onCreate shows 1 as 男 and any other value as 女; the gender dialog stores 2 for 女 and 1 for
	 * 男.
	 */
	private int gender;

	/**
	 * Description sent by submit whenever it is non-null. It comes from the profile or from
	 * UserDescUpdateActivity.
	 */
	private String desc;

	/**
	 * File path the camera was told to write to, recorded before launch so the CAMERA_WITH_DATA
	 * result can hand it to the cropper.
	 */
	private String mCaptureFilePath;

	/**
	 * Starts as the profile bean's own certPhotos list; download callbacks swap each remote path
	 * for a local file path in place.
	 */
	private ArrayList<String> certPhotoList;

	private GotyeAPI api;
	private GotyeUser loginUser;

	/**
	 * Created and started only when the profile has certificate photos.
	 */
	public DownloadTaskManagerThread downloadTaskManagerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// 注入所有控件
		ViewUtils.inject(this);
		initMiddleTitle("个人信息");
		api = GotyeAPI.getInstance();
		// Registering mdelegate is what routes onModifyUserInfo callbacks into this activity.
		api.addListener(mdelegate);
		loginUser = api.getLoginUser();
		createProgressBar();
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		ImageLoader.getInstance().displayImage(userInfoBean.avatar, avatarView, Utils.getDefaultOptionsWithAvatar());
		nameView.setText(userInfoBean.name);
		genderView.setText(userInfoBean.gender == 1 ? "男" : "女");
		gender = userInfoBean.gender;
		birthdayView.setText(userInfoBean.birthday);
		// If the birthday is null or not in yyyy-MM-dd form, the parse throws and the calendar
		// keeps the current time, so the picker opens on today.
		calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(userInfoBean.birthday));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered after the name is filled in, so the initial setText does not mark the screen
		// as edited.
		nameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				rightTitleView.setText("提交");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cityView.setText(DistrictCodeUtils.getInstance(this).getCityName(userInfoBean.city));
		if (!TextUtils.isEmpty(userInfoBean.hospital)) {
			hospitalView.setText(userInfoBean.hospital);
		}
		if (!TextUtils.isEmpty(userInfoBean.branch)) {
			branchView.setText(userInfoBean.branch);
		}
		adeptView.setText(userInfoBean.getDiseasesStr());
		desc = userInfoBean.description;
		descView.setText(userInfoBean.description);
		if (null != userInfoBean.certPhotos && userInfoBean.certPhotos.size() > 0) {
			// A worker thread is started, then each photo path is queued on the
			// DownloadTaskManager singleton.
			downloadTaskManagerThread = new DownloadTaskManagerThread();
			new Thread(downloadTaskManagerThread).start();
			certPhotoList = userInfoBean.certPhotos;
			// Three photos display as "3张".
			certificateView.setText(String.format("%s张", userInfoBean.certPhotos.size()));
			for (int i = 0; i < userInfoBean.certPhotos.size(); i++) {
				final String path = userInfoBean.certPhotos.get(i);
				DownloadTaskManager.getInstance().addDownloadTask(new DownloadTask(path,
						new DownloadTask.OnFinishCallback() {

							@Override
							public void onFinish() {
								// Looks the entry up by its original path rather than by loop
								// index, because the list may have been replaced by an
								// AddCertificateActivity result; then indexOf returns -1 and
								// nothing is changed. Otherwise the entry becomes the file named
								// by path.hashCode() under getSoundSourcePath().
								int index = certPhotoList.indexOf(path);
								if (index >= 0)
									certPhotoList.set(index, new File(MyApplication.getSoundSourcePath(), String
											.valueOf(path.hashCode()))
											.getAbsolutePath());

							}
						}));
			}
		} else {
			certificateView.setText("未上传");
		}
		// Built once here so that every city tap reuses the same wheel layout.
		initWheelData();
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.user_avatar_layout, R.id.user_gender_layout, R.id.user_birthday_layout,
			R.id.user_city_layout, R.id.user_hospital_layout, R.id.user_branch_layout, R.id.user_adept_layout,
			R.id.user_desc_layout, R.id.user_certificate_layout, R.id.right_title })
	public void onClick(View v) {
		Intent intent;
		// Handles both the annotated layouts and okBtn/cancelBtn, which initWheelData wires to
		// this listener. Request codes 0–4 match the cases in onActivityResult.
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			submit();
			break;
		case R.id.user_avatar_layout:
			selectImage();
			break;
		case R.id.user_gender_layout:
			Utils.showBaseDialog(this, "选择性别", null, null, "女", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					rightTitleView.setText("提交");
					genderView.setText("女");
					gender = 2;
				}
			}, "男", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					rightTitleView.setText("提交");
					genderView.setText("男");
					gender = 1;
				}
			}).show();
			break;
		case R.id.user_birthday_layout:
			// Opens at the calendar's current date. onDateSet zeroes the time, so submit sends the
			// start of the chosen day in the default time zone.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					birthdayView.setText(AbDateUtil.getStringByFormat(calendar.getTimeInMillis(), "yyyy-MM-dd"));
					rightTitleView.setText("提交");
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		case R.id.user_city_layout:
			showMyDialog(wheelViewLayout);
			break;
		case R.id.user_hospital_layout:
			intent = new Intent(this, SelectHospitalActivity.class);
			intent.putExtra("onlyHospital", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.user_branch_layout:
			intent = new Intent(this, SelectBranchActivity.class);
			intent.putExtra("onlyBranch", true);
			// Uses the hospital just picked on this screen if there is one, so the branch list
			// follows it; otherwise it uses the profile's hospital.
			intent.putExtra("hospitalId", hospitalId != null ? hospitalId : MyApplication.getUserInfo().hospitalId);
			startActivityForResult(intent, 1);
			break;
		case R.id.user_adept_layout:
			intent = new Intent(this, SelectAdeptActivity.class);
			intent.putExtra("list", MyApplication.getUserInfo().diseases);
			startActivityForResult(intent, 2);
			break;
		case R.id.user_desc_layout:
			intent = new Intent(this, UserDescUpdateActivity.class);
			intent.putExtra("desc", MyApplication.getUserInfo().description);
			startActivityForResult(intent, 3);
			break;
		case R.id.user_certificate_layout:
			intent = new Intent(this, AddCertificateActivity.class);
			// May hold a mix of already-downloaded local paths and still-remote paths.
			intent.putExtra("list", certPhotoList);
			startActivityForResult(intent, 4);
			break;
		case R.id.cancelBtn:
			dialog.dismiss();
			break;
		case R.id.okBtn:
			dialog.dismiss();
			// province starts as "", so OK changes nothing until the province wheel has been
			// moved. It shows the city name if one was picked, otherwise the province name; the
			// codes stay in province and city for submit.
			if (!TextUtils.isEmpty(province)) {
				if (!TextUtils.isEmpty(cityWheelStr)) {
					cityView.setText(cityWheelStr);
				} else {
					cityView.setText(provinceWheelStr);
				}
				rightTitleView.setText("提交");
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void submit() {
		// The progress bar's visibility is the in-flight guard, so taps during a request are
		// ignored. An empty nickname returns before the bar is shown.
		if (mProgressBar.getVisibility() == View.GONE) {
			String nickName = nameView.getText().toString().trim();
			if (TextUtils.isEmpty(nickName)) {
				Utils.showToast("请输入昵称");
				return;
			}
			mProgressBar.setVisibility(View.VISIBLE);
			try {
				RequestParams params = new RequestParams();
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT,
						Constants.BOUNDARY, Charset.defaultCharset());
				entity.addPart("name", new StringBody(nickName));
				entity.addPart("gender", new StringBody(String.valueOf(gender)));
				// Epoch milliseconds of the birthday calendar, sent as a decimal string.
				entity.addPart("birthday", new StringBody(String.valueOf(calendar.getTimeInMillis())));
				ArrayList<String> pics = new ArrayList<String>();

				if (!TextUtils.isEmpty(avatarPath)) {
					entity.addPart("images", new FileBody(new File(avatarPath), "image/jpeg"));
				}
				if (!TextUtils.isEmpty(province)) {
					// Sends the city code when a city was picked, otherwise the province code;
					// nothing is sent if the wheel was never used.
					entity.addPart("cityId", new StringBody(TextUtils.isEmpty(city) ? province : city));
				}
				if (!TextUtils.isEmpty(hospitalId)) {
					entity.addPart("hospitalId", new StringBody(hospitalId));
				}
				if (!TextUtils.isEmpty(branchId)) {
					entity.addPart("branchId", new StringBody(branchId));
				}
				if (desc != null) {
					entity.addPart("description", new StringBody(desc));
				}
				if (MyApplication.getUserInfo().diseases != null) {
					StringBuffer ids = new StringBuffer();
					for (DiseaseCategoryBean bean : MyApplication.getUserInfo().diseases) {
						// The separator is added only once the buffer is non-empty, so ids 3, 7
						// and 12 become "3,7,12" and an empty list becomes "".
						ids.append(ids.length() > 0 ? "," : "").append(bean.id);
					}
					entity.addPart("diseaseId", new StringBody(ids.toString()));
				}
				// Only entries that exist as local files are attached, so an entry that still
				// holds its remote path is not uploaded.
				for (int i = 0; certPhotoList != null && i < certPhotoList.size(); i++) {
					if (new File(certPhotoList.get(i)).exists()) {
						entity.addPart("certPhotos", new FileBody(new File(certPhotoList.get(i)), "image/jpeg"));
					}
				}

				params.setBodyEntity(entity);
				params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
				HttpUtils http = new HttpUtils();
				// 30000 ms timeout.
				http.configTimeout(30000);
				String url = "http://www.api-server.example:8080/api/rest/v1/editUser";
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onStopped() {
						mProgressBar.setVisibility(View.GONE);
						super.onStopped();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The parsed data replaces the stored profile. loginName, password and
							// token are carried over from the old profile, and diseases and
							// certPhotos are copied from the response's top-level fields into
							// data.
							if (ResultUtil.isSuccess(responseInfo.result)) {
								Utils.showToast("提交成功");
								rightTitleView.setText("");
								ResponseBean.UserLoginResponse response = new Gson().fromJson(responseInfo.result,
										ResponseBean.UserLoginResponse.class);
								UserInfoBean userInfoBean = MyApplication.getUserInfo();
								response.data.loginName = userInfoBean.loginName;
								response.data.password = userInfoBean.password;
								response.data.token = userInfoBean.token;
								response.data.diseases = response.diseases;
								response.data.certPhotos = response.certPhotos;
								MyApplication.setUserInfo(response.data);
								finish();
							} else {
								Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
							}
						} catch (Exception e) {
							// Any exception while parsing or storing the response shows 提交失败; the
							// progress bar is hidden on every path.
							Utils.showToast("提交失败");
						}
						mProgressBar.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These stay null until a picker returns. submit then omits them, and the branch picker falls
	 * back to the profile's hospitalId.
	 */
	private String hospitalId, hospitalName, branchId, branchName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used, and any exception, such as null data, is caught and
		// printed. Both the camera and gallery paths go through CropperActivity, whose
		// CAMERA_CROP_DATA result sets the avatar.
		if (RESULT_OK == resultCode) {
			try {
				switch (requestCode) {
				case 0:
					hospitalId = data.getStringExtra("hospitalId");
					hospitalName = data.getStringExtra("hospitalName");
					hospitalView.setText(hospitalName);
					rightTitleView.setText("提交");
					break;
				case 1:
					branchId = data.getStringExtra("branchId");
					branchName = data.getStringExtra("branchName");
					branchView.setText(branchName);
					rightTitleView.setText("提交");
					break;
				case 2:
					UserInfoBean userInfoBean = MyApplication.getUserInfo();
					// Written straight into the stored profile instead of a field, which is why
					// submit reads diseases from MyApplication.
					userInfoBean.diseases = (ArrayList) data.getSerializableExtra("list");
					MyApplication.setUserInfo(userInfoBean);
					adeptView.setText(MyApplication.getUserInfo().getDiseasesStr());
					rightTitleView.setText("提交");
					break;
				case 3:
					desc = data.getStringExtra("desc");
					descView.setText(desc);
					rightTitleView.setText("提交");
					break;
				case 4:
					// The list is replaced wholesale. A null or empty list shows 未上传 and does not
					// set the submit label.
					certPhotoList = (ArrayList<String>) data.getSerializableExtra("list");
					if (null != certPhotoList && certPhotoList.size() > 0) {
						certificateView.setText(String.format("%s张", certPhotoList.size()));
						rightTitleView.setText("提交");
					} else {
						certificateView.setText("未上传");
					}
					break;
				case Constants.PHOTO_PICKED_WITH_DATA:
					// The gallery URI is turned into a file path because the cropper takes a path
					// extra.
					Uri selectedImage = data.getData();
					Intent intent = new Intent(this, CropperActivity.class);
					intent.putExtra("path", Utils.getRealPathFromURI(this, selectedImage));
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.CAMERA_CROP_DATA:
					avatarPath = data.getStringExtra("path");
					rightTitleView.setText("提交");
					Bitmap bitmap = BitmapUtil.getBitmap(avatarPath);
					avatarView.setImageBitmap(bitmap);
					break;
				case Constants.CAMERA_WITH_DATA:
					Intent cropIntent = new Intent(this, CropperActivity.class);
					// The camera wrote its photo to the path recorded in selectImage, so that path
					// goes to the cropper.
					cropIntent.putExtra("path", mCaptureFilePath);
					startActivityForResult(cropIntent, Constants.CAMERA_CROP_DATA);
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

	public void selectImage() {
		// The camera option creates the output URI and records its path before launching. The
		// gallery option uses ACTION_PICK. The third button, 取消, has no listener.
		Utils.showBaseDialog(this, "选照片", null, null, "照相机拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Uri imgUri = Utils.getOutputImageFileUri(UserInfoActivity.this);
					mCaptureFilePath = imgUri.getPath();
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
					startActivityForResult(cameraIntent, Constants.CAMERA_WITH_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "从照片库选择", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(choosePictureIntent, Constants.PHOTO_PICKED_WITH_DATA);
			}
		}, "取消", null).show();
	}

	/**
	 * Created on first use in showMyDialog and reused after that.
	 */
	protected Dialog dialog;
	protected View wheelViewLayout;
	/**
	 * True between scroll start and scroll finish, so the changing listeners skip per-step updates
	 * and the finish handler does a single update.
	 */
	protected boolean scrolling = false;
	/**
	 * province and city hold region codes (lid), and an empty string means none has been chosen
	 * yet.
	 */
	protected String province = "", city = "", district = "";
	protected String provinceWheelStr;
	protected String cityWheelStr;
	protected String districtWheelStr;

	// 初始化地区滚轮
	public void initWheelData() {
		// Injected separately so that annotated views inside the wheel layout are bound as well.
		wheelViewLayout = getLayoutInflater().inflate(R.layout.choose_two, null);
		ViewUtils.inject(this, wheelViewLayout);
		final ArrayList<DistrictBean> list = DistrictCodeUtils.getInstance(this).getDistrictList();
		// Names follow the district list order, so a wheel position is also an index into list.
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.get(i).text;
		}
		final WheelView provinceWheel = findWheelView(R.id.wheelview1);
		final WheelView cityWheel = findWheelView(R.id.wheelview2);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, items);
		adapter.setTextSize(18);
		provinceWheel.setViewAdapter(adapter);
		provinceWheel.setVisibleItems(5);
		// Reacts only to changes made outside a scroll; a finished scroll is handled by the
		// scrolling listener.
		provinceWheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					DistrictBean districtBean = list.get(provinceWheel.getCurrentItem());
					provinceWheelStr = districtBean.text;
					province = districtBean.lid;
					updateCities(cityWheel, districtBean);
				}
			}
		});

		// When a scroll ends, the settled item sets the province name and code and rebuilds the
		// city wheel.
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				DistrictBean districtBean = list.get(provinceWheel.getCurrentItem());
				provinceWheelStr = districtBean.text;
				province = districtBean.lid;
				updateCities(cityWheel, districtBean);
			}
		});

		cityWheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					try {
						// Reads the city from the current province's child list at the city
						// wheel's position. An out-of-range position is caught, which leaves the
						// previous city values.
						DistrictBean districtBean = list.get(provinceWheel.getCurrentItem()).getList()
								.get(cityWheel.getCurrentItem());
						cityWheelStr = districtBean.text;
						city = districtBean.lid;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		cityWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				try {
					DistrictBean districtBean = list.get(provinceWheel.getCurrentItem()).getList()
							.get(cityWheel.getCurrentItem());
					cityWheelStr = districtBean.text;
					city = districtBean.lid;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// These buttons use the activity as listener, so their clicks arrive at the okBtn and
		// cancelBtn cases in onClick.
		Button okBtn = (Button) wheelViewLayout.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) wheelViewLayout.findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * The dialog is created once, and its content is reset on every call. Its width is the screen
	 * width less 20dp and its height is 200dp, both converted by Utils.dip2px.
	 */
	public void showMyDialog(View view) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.Dialog);
		}
		dialog.setContentView(view);
		dialog.getWindow().setLayout(MyApplication.screenWidth - Utils.dip2px(this, 20), Utils.dip2px(this, 200));
		dialog.show();
		dialog.show();
	}

	// 查找滚轮
	private WheelView findWheelView(int resId) {
		// Only valid after initWheelData has inflated wheelViewLayout.
		return (WheelView) wheelViewLayout.findViewById(resId);
	}

	// 更新城市滚轮视图
	private void updateCities(WheelView cityWheel, DistrictBean districtBean) {
		// Rebuilds the city adapter from the province's child list and selects the middle item:
		// five cities give index 2, and one city gives index 0.
		String[] items = new String[districtBean.getList().size()];
		for (int j = 0; j < items.length; j++) {
			items[j] = districtBean.getList().get(j).text;
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, items);
		adapter.setTextSize(18);
		cityWheel.setViewAdapter(adapter);
		cityWheel.setCurrentItem(items.length / 2);
	}

	/**
	 * A code of 0 counts as success; only then is the returned user's icon cached.
	 */
	private GotyeDelegate mdelegate = new GotyeDelegate() {

		@Override
		public void onModifyUserInfo(int code, GotyeUser user) {
			System.out.println("code-------" + code);
			if(code == 0){
				setUserInfo(user);
			}
		}

	};

	public void modifyUserIcon(String imagePath) {
		// Builds a new user from the login name with the nickname currently in nameView, keeping
		// the login user's info and gender. The result comes back through mdelegate.
		GotyeUser forModify = new GotyeUser(loginUser.getName());
		forModify.setNickname(nameView.getText().toString().trim());
		forModify.setInfo(loginUser.getInfo());
		forModify.setGender(loginUser.getGender());
		api.reqModifyUserInfo(forModify, imagePath);

	}

	private void setUserInfo(GotyeUser user) {
		// With no icon, user details are requested. If the icon path decodes to a bitmap, it is
		// cached under the user's name; otherwise the icon media is downloaded.
		if (user.getIcon() == null) {
			api.getUserDetail(user, true);
		} else {
			Bitmap bm = BitmapUtil.getBitmap(user.getIcon().getPath());
			if (bm != null) {
				ImageCache.getInstance().put(user.getName(), bm);
			} else {
				api.downloadMedia(user.getIcon());
			}
		}
	}
}

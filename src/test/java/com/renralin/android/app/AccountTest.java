/*
 * Runs the account screens under Robolectric against StubServer. Each test clicks through real
 * activities and reads results from toasts, dialogs, started intents, MyApplication's stored user
 * and the server's user records. Screen changes are never made by the system. started takes the
 * intent an activity launched, TestSupport.start builds the target, and returnTo waits for it to
 * finish and feeds its result code and intent back to the caller, so these must be called in that
 * order. pick, chooseCity, chooseDiseases and takePhoto wrap the picker and camera round trips
 * built on those three.
 */
package com.renralin.android.app;

import static com.renralin.android.app.TestSupport.signIn;
import static com.renralin.android.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.CropperActivity;
import com.renralin.android.app.activity.DoctorAuthActivity;
import com.renralin.android.app.activity.DoctorAuthResultActivity;
import com.renralin.android.app.activity.LoginActivity;
import com.renralin.android.app.activity.MainActivity;
import com.renralin.android.app.activity.RegisterActivity;
import com.renralin.android.app.activity.SelectBranchActivity;
import com.renralin.android.app.activity.UserInfoActivity;
import com.renralin.android.app.activity.WelcomeActivity;
import com.renralin.android.app.bean.DistrictBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.service.DownloadTaskManager;
import com.renralin.android.app.service.MessageService;
import com.renralin.android.app.utils.DistrictCodeUtils;
import com.renralin.android.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import stubs.server.StubServer;

/** The account jobs through their screens against the server stand-in: launch, sign-in, registration, password, certification, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void launchGoesToLoginOrRoutesTheStoredUserByIsPass() throws Exception {
		// With no stored user, the splash routes to login.
		MyApplication.setUserInfo(null);
		assertEquals(LoginActivity.class, launched());
		Class<?>[] screens = { DoctorAuthActivity.class, DoctorAuthResultActivity.class, MainActivity.class };
		// isPass indexes screens directly: 0 opens certification, 1 the review status screen and 2
		// the main screen, so the array order must match those values.
		for (int isPass = 0; isPass < 3; isPass++) {
			UserInfoBean user = new UserInfoBean();
			user.isPass = isPass;
			MyApplication.setUserInfo(user);
			assertEquals(screens[isPass], launched());
		}
		// left with back before its two seconds, the splash opens nothing
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The controller is torn down before the splash's two-second delay ends. The 2500 ms sleep
		// outlasts that delay and settle runs anything still queued, so a route that survived
		// teardown would show up as a started activity.
		left.pause().stop().destroy();
		Thread.sleep(2500);
		TestSupport.settle();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void signInChecksInputShowsServerMessageStoresPasswordAndRoutes() throws Exception {
		// The server must be running before any screen sends a request.
		StubServer.ensureStarted();
		MyApplication.setUserInfo(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A ten-digit number fails the local phone check, so the toast appears at once. The empty
		// password that follows also fails locally.
		logIn(login, "2380000000", "123456");
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the server, so its message arrives later and is awaited
		// instead of asserted at once.
		logIn(login, "13800000001", "654321");
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "13800000001", "123456");
		// The successful sign-in stores the typed password alongside the token the server
		// returned, which is tk- plus the user id.
		assertEquals(MainActivity.class, screen(started(login)));
		assertEquals("123456", MyApplication.getUserInfo().password);
		assertEquals("tk-101", MyApplication.getUserInfo().token);
		// A fresh login screen is used because the first one has already routed away. This
		// number's account is not yet certified, so it lands on certification.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(again, "13800000002", "123456");
		assertEquals(DoctorAuthActivity.class, screen(started(again)));
	}

	@Test
	public void registerWithTheSmsCodeSignsInForCertification() throws Exception {
		StubServer.ensureStarted();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The number typed on the login screen travels in the register intent and must prefill the
		// form there.
		type(login, R.id.mobile_input, "13700000011");
		login.findViewById(R.id.register_btn).performClick();
		Intent request = started(login);
		Activity register = TestSupport.start(request);
		assertEquals("13700000011", text(register, R.id.mobile_input));
		requestCode(register);
		type(register, R.id.password_input, "abc123");
		// The server rejects a wrong code first. The code it last issued for the number is then
		// read back, so the second attempt succeeds.
		type(register, R.id.code_input, "x");
		register.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.code_input, StubServer.lastCode("13700000011"));
		register.findViewById(R.id.register_btn).performClick();
		// Registration finishes the register screen and returns its result to login. Login then
		// signs in and routes the new, uncertified user (isPass 0) to certification.
		returnTo(login, request, register);
		assertEquals(DoctorAuthActivity.class, screen(started(login)));
		assertEquals(0, MyApplication.getUserInfo().isPass);
		assertEquals("abc123", MyApplication.getUserInfo().password);
	}

	@Test
	public void smsCodeCountdownAndFormChecks() throws Exception {
		StubServer.ensureStarted();
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Seven digits fail the phone check before any code is requested.
		type(register, R.id.mobile_input, "1370000");
		register.findViewById(R.id.getcode_btn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.mobile_input, "13700000012");
		requestCode(register);
		TextView button = register.findViewById(R.id.getcode_btn);
		// The button shows a 30-second countdown right after sending. Waiting for a 2x value
		// proves it ticks, and a tap during the countdown is refused.
		assertEquals("30秒", button.getText().toString());
		waitFor(() -> button.getText().toString().matches("2\\d秒"));
		register.findViewById(R.id.getcode_btn).performClick();
		assertEquals("请不要频繁发送验证码", ShadowToast.getTextOfLatestToast());
		// Password length is checked before the code: five characters fail, six pass, and then the
		// empty code is reported.
		type(register, R.id.password_input, "12345");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入6~16位密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.password_input, "123456");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入收到的验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordThenSignInWithTheNewOne() throws Exception {
		StubServer.ensureStarted();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.password_reset_btn).performClick();
		Intent request = started(login);
		Activity reset = TestSupport.start(request);
		type(reset, R.id.mobile_input, "13800000007");
		requestCode(reset);
		// The new password includes a space and an ampersand, which must reach the server
		// unchanged for the later sign-in to match.
		type(reset, R.id.password_input, "new pass&1");
		type(reset, R.id.code_input, StubServer.lastCode("13800000007"));
		reset.findViewById(R.id.reset_btn).performClick();
		// On success the reset screen hands the number back to login, which fills its mobile field
		// with it.
		returnTo(login, request, reset);
		assertEquals("13800000007", text(login, R.id.mobile_input));
		// The old password is refused and the new one is accepted.
		logIn(login, text(login, R.id.mobile_input), "123456");
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, text(login, R.id.mobile_input), "new pass&1");
		assertEquals(MainActivity.class, screen(started(login)));
		// the main screen signs in again with the stored password, then starts the message services
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Each poll takes one started service off the queue, so any service started before
		// MessageService is skipped.
		waitFor(() -> {
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			return service != null && service.getComponent().getClassName().equals(MessageService.class.getName());
		});
		main.pause().stop().destroy();
	}

	@Test
	public void certificationWithPickersAndPhotosGoesUnderReview() throws Exception {
		signIn("13800000005");
		MyApplication.screenWidth = 480;
		Activity auth = Robolectric.buildActivity(DoctorAuthActivity.class).setup().get();
		// Submitting an empty form stops at the first required field, the name.
		auth.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.doctor_name, "钱江");
		auth.findViewById(R.id.doctor_gender_layout).performClick();
		// Gender is chosen with the dialog's negative button, as in the profile test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The hospital row refuses to open until a city is set.
		auth.findViewById(R.id.doctor_hospital_layout).performClick();
		assertEquals("请您选择所在的城市", ShadowToast.getTextOfLatestToast());
		// A municipality is chosen first to check that the city label shows a single name. The
		// city is then changed to one inside a province, which the hospital lookup uses.
		chooseCity(auth, R.id.doctor_city_layout, "上海市", "上海市");
		assertEquals("上海市", text(auth, R.id.doctor_city));
		chooseCity(auth, R.id.doctor_city_layout, "浙江省", "杭州市");
		pick(auth, R.id.doctor_hospital_layout, "杭州市第三人民医院");
		// The branch picker's intent carries the chosen hospital's id, which is 12 for this
		// hospital in the server's data.
		Intent branch = pick(auth, R.id.doctor_branch_layout, "性病科");
		assertEquals("12", branch.getStringExtra("hospitalId"));
		pick(auth, R.id.doctor_professional_layout, "主治医师");
		chooseDiseases(auth, R.id.doctor_disease_layout, "痤疮");
		assertEquals("痤疮", text(auth, R.id.doctor_disease));
		auth.findViewById(R.id.doctor_avatar).performClick();
		// The avatar click opens the photo chooser, which takePhoto answers. Tapping item 0 of the
		// certificate grid does the same for a certificate photo.
		takePhoto(auth);
		AdapterView<?> photos = auth.findViewById(R.id.professional_list);
		photos.performItemClick(null, 0, 0);
		takePhoto(auth);
		// The grid counts two entries, yet the server later records one certificate photo, so one
		// entry is not a photo.
		assertEquals(2, photos.getAdapter().getCount());
		auth.findViewById(R.id.submit_btn).performClick();
		assertEquals(DoctorAuthResultActivity.class, screen(started(auth)));
		assertEquals(1, MyApplication.getUserInfo().isPass);
		// The server record for user 105, the account of this sign-in number, must show isPass 1
		// and the chosen values. The city is stored as its district code and the avatar under
		// /files/.
		JsonObject u = StubServer.get().user("105");
		assertEquals(1, u.get("isPass").getAsInt());
		assertEquals("钱江", StubServer.str(u, "name"));
		assertEquals("330100", StubServer.str(u, "city"));
		assertEquals("性病科", StubServer.str(u, "branch"));
		assertEquals("主治医师", StubServer.str(u, "professional"));
		assertEquals(1, u.getAsJsonArray("certPhotos").size());
		assertTrue(StubServer.str(u, "avatar").contains("/files/"));
		// For isPass 1, the status screen shows the under-review text, a refresh button and the
		// wait icon.
		Activity result = TestSupport.start(new Intent(auth, DoctorAuthResultActivity.class));
		assertTrue(TestSupport.texts(result).contains("审核正在进行中"));
		assertEquals("刷新", text(result, R.id.submit_btn));
		assertEquals(R.drawable.wait, shadowOf(result.findViewById(R.id.result_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refusedFrequentBranchLeavesThePickerUsable() throws Exception {
		signIn("13800000008");
		// The server refuses this branch as already among the doctor's hospitals. Tapping it twice
		// checks that the picker still answers after the first refusal.
		Activity branch = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SelectBranchActivity.class).putExtra("hospitalId", "12"));
		ListView list = ((PullToRefreshListView) branch.findViewById(R.id.mListView)).getRefreshableView();
		waitFor(() -> position(list, "皮肤科") >= 0);
		for (int i = 0; i < 2; i++) {
			// Resetting toasts makes each wait see its own round's toast, not the previous one.
			ShadowToast.reset();
			list.performItemClick(null, position(list, "皮肤科"), 0);
			waitFor(() -> "该医院科室已在坐诊医院中".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void cropThatCannotBeSavedIsNotHandedBack() throws Exception {
		MyApplication.screenWidth = 480;
		Application app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getCacheDir(), "picture.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The temp directory is replaced with a plain file, so the crop cannot be saved. The
		// cropper must then finish with RESULT_CANCELED instead of handing back a path.
		File temp = new File(Utils.getTempDirectoryPath(app));
		// Both steps must succeed, or the test would not reach the save failure at all.
		assertTrue(temp.delete() && temp.createNewFile());
		Activity cropper = TestSupport.start(new Intent(app, CropperActivity.class).putExtra("path", picture.getPath()));
		cropper.findViewById(R.id.right_title).performClick();
		waitFor(cropper::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
	}

	@Test
	public void statusScreenOffersRefillOrStartAndCancellingRefillSignsOut() throws Exception {
		// Number 2 is the refused account. Its status screen offers a refill, and confirming the
		// way back out of certification signs out to login.
		signIn("13800000002");
		Activity refused = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), DoctorAuthResultActivity.class));
		assertEquals("重新填写", text(refused, R.id.submit_btn));
		refused.findViewById(R.id.submit_btn).performClick();
		Activity auth = TestSupport.next(refused);
		auth.findViewById(R.id.left_title).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, screen(started(auth)));
		assertNull(MyApplication.getUserInfo());
		// Number 1 has passed review. Its button starts the main screen and the stored isPass
		// moves to 2.
		signIn("13800000001");
		Activity passed = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), DoctorAuthResultActivity.class));
		assertEquals("开始", text(passed, R.id.submit_btn));
		assertEquals(R.drawable.yes, shadowOf(passed.findViewById(R.id.result_icon).getBackground()).getCreatedFromResId());
		passed.findViewById(R.id.submit_btn).performClick();
		assertEquals(MainActivity.class, screen(started(passed)));
		assertEquals(2, MyApplication.getUserInfo().isPass);
	}

	@Test
	public void profileEditIsSavedAndShown() throws Exception {
		signIn("13800000006");
		MyApplication.screenWidth = 480;
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(info, R.id.user_name, "赵敏敏");
		info.findViewById(R.id.user_gender_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		info.findViewById(R.id.user_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is stored as May: 1981-05-20.
		date.updateDate(1981, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		chooseCity(info, R.id.user_city_layout, "浙江省", "杭州市");
		pick(info, R.id.user_hospital_layout, "浙江省人民医院");
		Intent branch = pick(info, R.id.user_branch_layout, "皮肤科");
		// 13 is the newly chosen hospital's id, passed on to the branch picker.
		assertEquals("13", branch.getStringExtra("hospitalId"));
		chooseDiseases(info, R.id.user_adept_layout, "银屑病");
		info.findViewById(R.id.user_desc_layout).performClick();
		Intent descRequest = started(info);
		Activity desc = TestSupport.start(descRequest);
		// The description editor opens with the stored text and returns the edited one.
		assertEquals("擅长湿疹。", text(desc, R.id.desc_input));
		type(desc, R.id.desc_input, "擅长湿疹和银屑病。");
		desc.findViewById(R.id.right_title).performClick();
		returnTo(info, descRequest, desc);
		info.findViewById(R.id.user_certificate_layout).performClick();
		Intent certRequest = started(info);
		Activity certs = TestSupport.start(certRequest);
		AdapterView<?> list = certs.findViewById(R.id.certificate_list);
		// Items 0 and 1 each take a photo. Deleting entry 0 through a fresh view then leaves two
		// adapter entries and one photo, which the profile shows as 1张.
		list.performItemClick(null, 0, 0);
		takePhoto(certs);
		list.performItemClick(null, 1, 0);
		takePhoto(certs);
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.delete_image).performClick();
		assertEquals(2, list.getAdapter().getCount());
		certs.findViewById(R.id.right_title).performClick();
		returnTo(info, certRequest, certs);
		assertEquals("1张", text(info, R.id.user_certificate));
		info.findViewById(R.id.user_avatar_layout).performClick();
		takePhoto(info);
		// Saving uploads the edits and finishes the screen. The stored user then holds every edit,
		// an avatar path under /files/u and the unchanged token tk-106.
		info.findViewById(R.id.right_title).performClick();
		waitFor(info::isFinishing);
		UserInfoBean saved = MyApplication.getUserInfo();
		assertEquals("赵敏敏", saved.name);
		assertEquals(1, saved.gender);
		assertEquals("1981-05-20", saved.birthday);
		assertEquals("浙江省人民医院", saved.hospital);
		assertEquals("皮肤科", saved.branch);
		assertEquals("银屑病", saved.getDiseasesStr());
		assertEquals("擅长湿疹和银屑病。", saved.description);
		assertEquals(1, saved.certPhotos.size());
		assertTrue(saved.avatar.contains("/files/u"));
		assertEquals("tk-106", saved.token);
		// A new profile screen loads the saved values. Saving again with only the name changed
		// must keep the birthday, so fields left untouched are sent back too.
		Activity shown = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("赵敏敏", text(shown, R.id.user_name));
		assertEquals("杭州市", text(shown, R.id.user_city));
		type(shown, R.id.user_name, "赵敏");
		shown.findViewById(R.id.right_title).performClick();
		waitFor(shown::isFinishing);
		assertEquals("1981-05-20", MyApplication.getUserInfo().birthday);
	}

	@Test
	public void certificateDownloadsEndingAfterAnEditFillTheirOwnEntries() throws Exception {
		// Index 1 of the signed-in user's certificate list is the photo that survives deleting
		// index 0.
		String kept = signIn("13800000001").certPhotos.get(1);
		Activity info;
		// the download queue is held until the certificate list comes back with its first photo deleted
		synchronized (DownloadTaskManager.getInstance()) {
			info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
			info.findViewById(R.id.user_certificate_layout).performClick();
			Intent request = started(info);
			Activity certs = TestSupport.start(request);
			AdapterView<?> list = certs.findViewById(R.id.certificate_list);
			list.getAdapter().getView(0, null, list).findViewById(R.id.delete_image).performClick();
			certs.findViewById(R.id.right_title).performClick();
			returnTo(info, request, certs);
		}
		List<?>[] shown = new List<?>[1];
		// Polls by reading the list again until its first entry is no longer a URL, meaning its
		// download has finished. The array keeps the last list read for the assertion.
		waitFor(() -> !(shown[0] = certificates(info)).get(0).toString().startsWith("http"));
		// The kept photo must be the only entry, stored under the sound source path with a name
		// taken from its URL's hashCode. A download started for the deleted first photo must not
		// take its slot.
		assertEquals(Arrays.asList(new File(MyApplication.getSoundSourcePath(), String.valueOf(kept.hashCode())).getAbsolutePath()), shown[0]);
	}

	/**
	 * Taps the certificate row and returns the list the profile passes in the editor intent,
	 * without starting the editor.
	 */
	private static List<?> certificates(Activity info) throws Exception {
		info.findViewById(R.id.user_certificate_layout).performClick();
		return (List<?>) started(info).getSerializableExtra("list");
	}

	private static void logIn(Activity login, String mobile, String password) {
		type(login, R.id.mobile_input, mobile);
		type(login, R.id.password_input, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Waits for the server's success toast, so the code exists before lastCode reads it.
	 */
	private static void requestCode(Activity screen) throws Exception {
		screen.findViewById(R.id.getcode_btn).performClick();
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Finds the province and city positions in the same district list the wheels show, and sets
	 * both wheels before OK. If a name is absent, its wheel stays where it was.
	 */
	private static void chooseCity(Activity screen, int row, String province, String city) throws Exception {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView provinces = dialog.findViewById(R.id.wheelview1);
		WheelView cities = dialog.findViewById(R.id.wheelview2);
		List<DistrictBean> list = DistrictCodeUtils.getInstance(screen).getDistrictList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).text.equals(province)) {
				provinces.setCurrentItem(i);
				for (int j = 0; j < list.get(i).getList().size(); j++) {
					if (list.get(i).getList().get(j).text.equals(city)) {
						cities.setCurrentItem(j);
					}
				}
			}
		}
		dialog.findViewById(R.id.okBtn).performClick();
	}

	/** Opens a picker from the row, taps the named entry, hands its result back. */
	private static Intent pick(Activity screen, int row, String name) throws Exception {
		screen.findViewById(row).performClick();
		Intent request = started(screen);
		Activity picker = TestSupport.start(request);
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.mListView)).getRefreshableView();
		// Rows come from the server asynchronously, so the named row is awaited. Its position is
		// looked up again at click time.
		waitFor(() -> position(list, name) >= 0);
		list.performItemClick(null, position(list, name), 0);
		returnTo(screen, request, picker);
		return request;
	}

	/**
	 * Matches rows whose item is a Map with that "name". -1 means absent, which the waits treat as
	 * not yet loaded.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Map && name.equals(((Map<?, ?>) item).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	private static void chooseDiseases(Activity screen, int row, String name) throws Exception {
		screen.findViewById(row).performClick();
		Intent request = started(screen);
		Activity picker = TestSupport.start(request);
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.mListView)).getRefreshableView();
		// More than one child means rows have been laid out. Only laid-out children are walked, so
		// rows off screen are never touched.
		waitFor(() -> list.getChildCount() > 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = list.getChildAt(i).findViewById(R.id.tag_name);
			CheckBox box = list.getChildAt(i).findViewById(R.id.tag_checkbox);
			// Ticks only the named tag and unticks every other one, so the picker returns exactly
			// that disease. Rows without a label are skipped.
			if (label != null && box.isChecked() != name.equals(label.getText().toString())) {
				box.performClick();
			}
		}
		picker.findViewById(R.id.right_title).performClick();
		returnTo(screen, request, picker);
	}

	/** From the photo chooser: the camera writes a picture, CropperActivity crops it. */
	private static void takePhoto(Activity screen) throws Exception {
		// The positive button chooses the camera. The camera intent's EXTRA_OUTPUT names the file
		// the screen expects, and it is filled with a 600x400 JPEG before RESULT_OK is delivered
		// with no data.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent camera = started(screen);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF3366CC);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// The screen then starts CropperActivity on the picture, and the cropper's save button
		// returns the cropped result.
		Intent crop = started(screen);
		assertEquals(CropperActivity.class, screen(crop));
		Activity cropper = TestSupport.start(crop);
		cropper.findViewById(R.id.right_title).performClick();
		returnTo(screen, crop, cropper);
	}

	private static Class<?> launched() throws Exception {
		return screen(started(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
	}

	/**
	 * Polls until the activity has started something and returns that intent. Each call takes one
	 * entry off the queue, so calls must match launches in order.
	 */
	private static Intent started(Activity from) throws Exception {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	private static Class<?> screen(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * Waits for from to finish, then delivers its result code and intent to screen as the answer
	 * to request. settle lets the screen act on the result before the caller goes on.
	 */
	private static void returnTo(Activity screen, Intent request, Activity from) throws Exception {
		waitFor(from::isFinishing);
		shadowOf(screen).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		TestSupport.settle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

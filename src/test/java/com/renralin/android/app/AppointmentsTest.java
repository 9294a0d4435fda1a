/*
 * Tests appointments (serviceType 1) and consultations (serviceType 2), from
 * BaseAppointmentActivity's tabbed list through the screen each status opens, mostly signed in as
 * the doctor with number 13800000001. tap shows a tab, waits for the item id to load, taps it and
 * returns the intent the router started. Tests either check that intent's target with screen or
 * start it with TestSupport.start. Results travel back by hand with receiveResult, so each test
 * relays result intents up its chain of screens. Some tests end by calling the server directly
 * through Caller to check what it stored.
 */
package com.renralin.android.app;

import static com.renralin.android.app.TestSupport.next;
import static com.renralin.android.app.TestSupport.settle;
import static com.renralin.android.app.TestSupport.start;
import static com.renralin.android.app.TestSupport.texts;
import static com.renralin.android.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renralin.android.app.activity.AppointmentCompletedActivity;
import com.renralin.android.app.activity.AppointmentPayActivity;
import com.renralin.android.app.activity.BaseAppointmentActivity;
import com.renralin.android.app.activity.ConsultCompletedActivity;
import com.renralin.android.app.activity.MyPatientAppointmentListActivity;
import com.renralin.android.app.bean.AppointmentBean;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.DoctorCalendarBean;
import com.renralin.android.app.utils.Caller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Issue 10: appointments and consultations, from the list through the screens of each status. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
	/**
	 * Base of the server's API, used only by the direct Caller checks.
	 */
	static final String MTP = "http://www.dermapp.example:8080/mtp/";

	/** The doctor's appointments (1) or consultations (2), first load done. */
	static Activity list(int serviceType) throws Exception {
		TestSupport.signIn("13800000001");
		// serviceType picks the kind of list and is read from the starting intent.
		Activity a = Robolectric.buildActivity(BaseAppointmentActivity.class, new Intent().putExtra("serviceType", serviceType)).setup().get();
		settle();
		return a;
	}

	/**
	 * Returns the adapter index of the AppointmentBean with this id, or -1. Items that are not
	 * appointments are skipped.
	 */
	static int pos(ListView lv, String id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof AppointmentBean && id.equals(((AppointmentBean) o).id)) return i;
		}
		return -1;
	}

	/** Shows the tab, taps the item and answers what the status router starts. */
	static Intent tap(Activity list, int tab, String id) throws Exception {
		list.findViewById(tab).performClick();
		ListView lv = DoctorsTest.list(list);
		waitFor(() -> pos(lv, id) >= 0);
		lv.performItemClick(null, pos(lv, id), 0);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Drops the package part, so .activity.VisitDoctorActivity becomes VisitDoctorActivity.
	 */
	static String screen(Intent i) {
		return i.getComponent().getShortClassName().replace(".activity.", "");
	}

	@Test
	public void statusRouterOpensTheScreenOfEachStatus() throws Exception {
		Activity appts = list(1);
		// Tab 2 holds in-progress items, tab 3 items awaiting confirmation and tab 1 finished
		// ones. Each id is an item the server lists under that status.
		assertEquals("VisitDoctorActivity", screen(tap(appts, R.id.tab2, "403")));
		assertEquals("AppointmentNeedConfirmActivity", screen(tap(appts, R.id.tab3, "402")));
		Intent done = tap(appts, R.id.tab1, "404");
		assertEquals("AppointmentCompletedActivity", screen(done));
		Activity completed = start(done);
		waitFor(() -> texts(completed).contains("看诊很耐心。"));
		// The completed screen must hold four children in its star layout for this item's rating.
		assertEquals(4, ((ViewGroup) completed.findViewById(R.id.remark_star_layout)).getChildCount());

		Activity consults = list(2);
		assertEquals("ConsultingActivity", screen(tap(consults, R.id.tab2, "413")));
		Intent refused = tap(consults, R.id.tab1, "415");
		assertEquals("ConsultCompletedActivity", screen(refused));
		assertTrue(texts(start(refused)).contains("不在诊疗范围内。 | 推荐医生 | 未推荐"));
	}

	@Test
	public void aTabChosenWhileTheFirstListLoadsShowsItsOwnItems() throws Exception {
		TestSupport.signIn("13800000001");
		// tab 2's list request is held back until tab 3 has been chosen
		List<Runnable> held = new ArrayList<>();
		// Robolectric's paused AsyncTask executor is swapped for a list, so tab 2's first load is
		// held while the screen is built. Restoring the executor and running the held tasks makes
		// that response arrive after tab 3 is chosen.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity appts = Robolectric.buildActivity(BaseAppointmentActivity.class, new Intent().putExtra("serviceType", 1)).setup().get();
		appts.findViewById(R.id.tab3).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		ListView lv = DoctorsTest.list(appts);
		waitFor(() -> pos(lv, "402") >= 0);
		// The late tab-2 response must not fill tab 3's list.
		assertEquals(-1, pos(lv, "403"));
	}

	@Test
	public void acceptAnAppointmentWithASlotFromTheCalendar() throws Exception {
		Activity appts = list(1);
		Intent open = tap(appts, R.id.tab3, "431");
		Activity confirm = start(open);
		confirm.findViewById(R.id.appointment_date_layout).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		Activity calendar = start(pick);
		ListView lv = DoctorsTest.list(calendar);
		// 28 rows are two slots a day for 14 days. Adapter item 0 is skipped, so adapter row i+1
		// is slot i.
		waitFor(() -> lv.getAdapter().getCount() >= 28);
		// the next 14 days, morning then afternoon, follow the weekly schedule whose week 1 is Monday
		int open1 = -1, closed = -1;
		for (int i = 0; i < 28; i++) {
			DoctorCalendarBean b = (DoctorCalendarBean) lv.getAdapter().getItem(i + 1);
			// Slot i falls on day i/2+1 from today, in the morning when i is even. For example,
			// slot 5 is the afternoon of day 3.
			LocalDate day = LocalDate.now().plusDays(i / 2 + 1);
			int week = day.getDayOfWeek().getValue(), half = i % 2 + 1;
			// The working half days are Monday morning, Wednesday afternoon and Friday morning.
			// getValue counts Monday as 1.
			boolean works = week == 1 && half == 1 || week == 3 && half == 2 || week == 5 && half == 1;
			String row = DoctorsTest.text(lv.getAdapter().getView(i + 1, null, lv));
			assertEquals(day.toString(), b.appointmentDate);
			assertTrue(row, row.contains(day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA)) && row.contains(half == 1 ? "上午" : "下午"));
			assertTrue(row, row.contains(works ? "可预约" : "不出诊"));
			if (week == 3 && half == 2) assertTrue(row, row.contains("浙江省人民医院 皮肤科"));
			if (works && open1 < 0) open1 = i + 1;
			// open1 keeps the first working slot and closed the last non-working one.
			if (!works) closed = i + 1;
		}
		lv.performItemClick(null, closed, 0);
		// A closed slot is ignored and leaves the calendar open. An open one finishes it with that
		// slot as the result.
		assertFalse(calendar.isFinishing());
		lv.performItemClick(null, open1, 0);
		DoctorCalendarBean slot = (DoctorCalendarBean) lv.getAdapter().getItem(open1);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		// dayFlag 1 shows as morning and any other value as afternoon.
		assertTrue(texts(confirm).contains(slot.appointmentDate + (slot.dayFlag == 1 ? " (上午)" : " (下午)")));
		confirm.findViewById(R.id.submit_btn).performClick();
		waitFor(confirm::isFinishing);
		AppointmentDetailBean accepted = (AppointmentDetailBean) shadowOf(confirm).getResultIntent().getSerializableExtra("bean");
		// Accepting moves the appointment to status 2 with the chosen slot and a service code of
		// SC plus its id.
		assertEquals(Arrays.asList(2, slot.appointmentDate, slot.dayFlag, "SC431"), Arrays.asList(accepted.status, accepted.appointmentDate, accepted.dayFlag, accepted.serviceCode));
		shadowOf(appts).receiveResult(open, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		// Once that result reaches the list, item 431 is gone.
		assertEquals(-1, pos(DoctorsTest.list(appts), "431"));
	}

	@Test
	public void refuseAConsultationRecommendingAnotherDoctor() throws Exception {
		Activity consults = list(2);
		Intent open = tap(consults, R.id.tab3, "432");
		Activity confirm = start(open);
		confirm.findViewById(R.id.refuse_btn).performClick();
		Intent refuseIntent = shadowOf(confirm).getNextStartedActivity();
		Activity refuse = start(refuseIntent);
		refuse.findViewById(R.id.submit_btn).performClick();
		// Submitting without a reason is refused before any request.
		assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.refuse_reason)).setText("黄褐斑需激光治疗，本院未开展。");
		refuse.findViewById(R.id.recommend_doctor_layout).performClick();
		Intent search = shadowOf(refuse).getNextStartedActivity();
		// The doctor search opens in select mode, and tapping a row returns that doctor to the
		// refusal form.
		assertTrue(search.getBooleanExtra("isSelect", false));
		Activity doctors = start(search);
		doctors.findViewById(R.id.right_title).performClick();
		((EditText) doctors.findViewById(R.id.searchBox)).setText("李华");
		doctors.findViewById(R.id.search_btn).performClick();
		ListView dl = DoctorsTest.list(doctors);
		waitFor(() -> DoctorsTest.row(dl, "李华") > 0);
		dl.performItemClick(null, DoctorsTest.row(dl, "李华"), 0);
		shadowOf(refuse).receiveResult(search, Activity.RESULT_OK, shadowOf(doctors).getResultIntent());
		assertTrue(texts(refuse).contains("李华 杭州市第三人民医院"));
		refuse.findViewById(R.id.submit_btn).performClick();
		waitFor(refuse::isFinishing);
		shadowOf(confirm).receiveResult(refuseIntent, Activity.RESULT_OK, shadowOf(refuse).getResultIntent());
		// The refusal result finishes the confirm screen, and its result removes 432 from the list
		// and opens the refused item.
		assertTrue(confirm.isFinishing());
		shadowOf(consults).receiveResult(open, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		assertEquals(-1, pos(DoctorsTest.list(consults), "432"));
		// the refused consultation opens with the reason and the recommended doctor
		Activity refused = next(consults);
		assertEquals(ConsultCompletedActivity.class, refused.getClass());
		assertTrue(texts(refused), texts(refused).contains("黄褐斑需激光治疗，本院未开展。 | 推荐医生 | 李华 | 杭州市第三人民医院"));
		refused.findViewById(R.id.appointment_recommend_layout).performClick();
		// Tapping the recommendation opens the recommended doctor by id, 103 here.
		assertEquals("103", shadowOf(refused).getNextStartedActivity().getStringExtra("doctorId"));
	}

	@Test
	public void deleteAnUnpaidAppointment() throws Exception {
		TestSupport.signIn("13800000001");
		// The patient's list, keyed by userId, holds unpaid appointment 433, which opens the pay
		// screen.
		Activity patient = start(new Intent(RuntimeEnvironment.getApplication(), MyPatientAppointmentListActivity.class).putExtra("userId", "202"));
		ListView lv = DoctorsTest.list(patient);
		waitFor(() -> pos(lv, "433") >= 0);
		lv.performItemClick(null, pos(lv, "433"), 0);
		Activity pay = next(patient);
		assertEquals(AppointmentPayActivity.class, pay.getClass());
		waitFor(() -> texts(pay).contains("支付状态：等待患者支付（50元）"));
		pay.findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pay::isFinishing);
		// Deleting finishes the screen with the item's id in its result.
		assertEquals("433", shadowOf(pay).getResultIntent().getStringExtra("id"));
		// only an unpaid item can be deleted
		assertTrue(Caller.setGet(MTP + "getAppointmentDetail.htm?apptId=433").contains("\"status\":9"));
		assertTrue(Caller.setGet(MTP + "delMyAppointment.htm?apptId=433").contains("只能删除未支付的预约"));
	}

	@Test
	public void visitEndsWithTheServiceCodeScannedByTheCamera() throws Exception {
		Activity appts = list(1);
		Activity visit = start(tap(appts, R.id.tab2, "434"));
		visit.findViewById(R.id.scan_btn).performClick();
		Intent scan = shadowOf(visit).getNextStartedActivity();
		Activity capture = start(scan);
		// The scanner's camera field is read by reflection so preview frames can be fed through
		// its shadow. A blank frame leaves it scanning, and a frame with the code finishes it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// 640*480*3/2 bytes is one NV21 frame: a 640x480 luminance plane followed by a half-size
		// chroma plane.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(qrFrame("SC434"));
		assertTrue(capture.isFinishing());
		shadowOf(visit).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Activity done = next(visit);
		assertEquals(AppointmentCompletedActivity.class, done.getClass());
		// Scanning the matching code completes the visit with status 3 and finishes the visit
		// screen.
		assertEquals(3, ((AppointmentDetailBean) done.getIntent().getSerializableExtra("bean")).status);
		assertTrue(visit.isFinishing());
	}

	/** A 640x480 NV21 preview frame showing the text as a QR code. */
	static byte[] qrFrame(String text) throws Exception {
		// Chroma is filled with 128, meaning no colour, and luminance with white. The 300x300 code
		// is then drawn black at (170, 90), which centres it: 170+300+170=640 and 90+300+90=480.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				nv21[y * 640 + x] = (byte) (x >= 170 && x < 470 && y >= 90 && y < 390 && m.get(x - 170, y - 90) ? 0 : 255);
		return nv21;
	}

	@Test
	public void finishAConsultationThenRateAndReadIt() throws Exception {
		Activity consults = list(2);
		Activity chat = start(tap(consults, R.id.tab2, "436"));
		// Ending the chat opens the completed screen and finishes the chat.
		chat.findViewById(R.id.right_title).performClick();
		Activity done = next(chat);
		assertEquals(ConsultCompletedActivity.class, done.getClass());
		assertTrue(chat.isFinishing());
		// The evaluate button becomes visible only after the detail has loaded.
		waitFor(() -> done.findViewById(R.id.evaluate_btn).getVisibility() == View.VISIBLE);
		done.findViewById(R.id.evaluate_btn).performClick();
		Intent rate = shadowOf(done).getNextStartedActivity();
		Activity evaluate = start(rate);
		((EditText) evaluate.findViewById(R.id.content)).setText("医生回复很快。");
		evaluate.findViewById(R.id.right_title).performClick();
		waitFor(evaluate::isFinishing);
		shadowOf(done).receiveResult(rate, Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
		waitFor(() -> texts(done).contains("医生回复很快。"));
		done.findViewById(R.id.read_evaluate_btn).performClick();
		Activity read = next(done);
		// The history must show the patient's question before the doctor's reply.
		waitFor(() -> texts(read).matches(".*嘴角干裂好几天了。.*多喝水，外涂润唇膏即可。.*"));
		// a finished consultation takes no more messages
		assertTrue(Caller.setGet(MTP + "chat/send.htm?sessionId=608&msgType=1&msg=x&sendTime=0").contains("咨询已结束"));
	}
}

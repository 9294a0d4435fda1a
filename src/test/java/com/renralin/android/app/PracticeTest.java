/*
 * Covers the signed-in doctor's medical settings: the weekly schedule, service prices, practice
 * hospitals and reply phrases. Each test enters its screen through `open`, which signs in again
 * and clicks the chosen entry on the settings screen. Picker screens are started by the test, and
 * their results are handed back with `receiveResult`. Each test then reopens the screen or reads
 * the stub server or the application's stored user to check that the change was saved, not only
 * displayed.
 */
package com.renralin.android.app;

import static com.renralin.android.app.DoctorsTest.list;
import static com.renralin.android.app.DoctorsTest.row;
import static com.renralin.android.app.DoctorsTest.rows;
import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renralin.android.app.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.server.StubServer;

/** Issue 11: the medical settings: weekly schedule, service prices, practice hospitals, reply phrases (seed doctor 108). */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	/** The medical-settings screen's entry with the given id, opened as the signed-in doctor 108. */
	static Activity open(int entry) throws Exception {
		// Signing in here rather than in a `@Before` keeps every test on this doctor whichever
		// entry it opens.
		signIn("13800000008");
		Activity medical = Robolectric.buildActivity(MedicalTreatmentActivity.class).setup().get();
		medical.findViewById(entry).performClick();
		// `next` takes the activity the clicked entry started, so `entry` must be one that starts
		// a screen.
		return next(medical);
	}

	static void confirmLongPress(ListView lv, int position) {
		// The long-click listener is called directly with a null view, and then the positive
		// button of the newest alert dialog is pressed; this relies on the long press showing a
		// confirmation dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void scheduleToggleAndHospitalPickAreSubmittedAndStored() throws Exception {
		Activity schedule = open(R.id.my_schedule_layout);
		ListView lv = list(schedule);
		// Seven days times morning and afternoon gives 14 slots at positions 1 to 14, so the last
		// slot sitting at 14 means the list is fully populated.
		waitFor(() -> row(lv, "星期日 下午") == 14);
		// no schedule yet: 14 defaults, weekdays at the doctor's own hospital
		assertEquals("星期一 上午 浙江省人民医院 皮肤科 出诊", rows(lv).get(1));
		// Clicking the status view of row 1 (Monday morning) flips it from on to off, which the
		// reopened list confirms at its row 1.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.doctor_calendar_status).performClick();
		lv.performItemClick(null, 11, 0);
		Intent pick = shadowOf(schedule).getNextStartedActivity();
		// List position 11 is Saturday morning, and the picker receives 11 − 1 = 10, the index
		// without the header row.
		assertEquals(10, pick.getIntExtra("position", -1));
		Activity hospitals = start(pick);
		ListView hl = list(hospitals);
		waitFor(() -> row(hl, "杭州市第三人民医院") > 0);
		hl.performItemClick(null, row(hl, "杭州市第三人民医院"), 0);
		shadowOf(schedule).receiveResult(pick, Activity.RESULT_OK, shadowOf(hospitals).getResultIntent());
		// Submitting the schedule finishes the screen and leaves the success toast.
		schedule.findViewById(R.id.right_title).performClick();
		waitFor(schedule::isFinishing);
		assertEquals("出诊日期设置成功", ShadowToast.getTextOfLatestToast());

		// A new instance reads the schedule back: row 1 was toggled off, row 10 kept its default,
		// row 11 has the picked hospital, and row 14, a weekend slot, is off by default.
		Activity again = start(new Intent(schedule, ScheduleManageActivity.class));
		ListView stored = list(again);
		waitFor(() -> row(stored, "星期日 下午") == 14);
		assertEquals("星期一 上午 浙江省人民医院 皮肤科 不出诊", rows(stored).get(1));
		assertEquals("星期五 下午 浙江省人民医院 皮肤科 出诊", rows(stored).get(10));
		assertEquals("星期六 上午 杭州市第三人民医院 皮肤科 出诊", rows(stored).get(11));
		assertEquals("星期日 下午 浙江省人民医院 皮肤科 不出诊", rows(stored).get(14));
	}

	@Test
	public void servicePricesAreSavedIntoTheStoredUserAndShownOnTheProfile() throws Exception {
		Activity prices = open(R.id.my_service_price_layout);
		// The checkbox is clicked before its value is typed, so each price is enabled and filled.
		prices.findViewById(R.id.consult_checkbox).performClick();
		((EditText) prices.findViewById(R.id.consult_value)).setText("25");
		prices.findViewById(R.id.appointment_checkbox).performClick();
		((EditText) prices.findViewById(R.id.appointment_value)).setText("80");
		prices.findViewById(R.id.right_title).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("25", MyApplication.getUserInfo().consultPrice);
		assertEquals("80", MyApplication.getUserInfo().servicePrice);
		// The token must survive the save, so updating prices replaces the stored user's fields
		// without dropping the session.
		assertEquals("tk-108", MyApplication.getUserInfo().token);

		Activity profile = start(new Intent(prices, DoctorDetailActivity.class).putExtra("doctorId", "108"));
		// The profile shows the saved prices in decimal form, so "25" appears as "25.0".
		waitFor(() -> texts(profile).contains("图文咨询（25.0元/次）"));
		assertTrue(texts(profile).contains("预约加号（80.0元/次）"));
	}

	@Test
	public void practiceHospitalsListAddAndDelete() throws Exception {
		Activity hospitals = open(R.id.my_hospital_layout);
		ListView lv = list(hospitals);
		// The practice hospital appears at row 2, after the doctor's own hospital at row 1.
		waitFor(() -> row(lv, "杭州市第三人民医院") == 2);
		assertEquals(1, row(lv, "浙江省人民医院"));

		hospitals.findViewById(R.id.right_title).performClick();
		Intent pickHospital = shadowOf(hospitals).getNextStartedActivity();
		Activity select = start(pickHospital);
		ListView sl = list(select);
		waitFor(() -> row(sl, "浙江大学医学院附属第一医院") > 0);
		sl.performItemClick(null, row(sl, "浙江大学医学院附属第一医院"), 0);
		Intent pickBranch = shadowOf(select).getNextStartedActivity();
		Activity branch = start(pickBranch);
		ListView bl = list(branch);
		waitFor(() -> row(bl, "美容皮肤科") > 0);
		bl.performItemClick(null, row(bl, "美容皮肤科"), 0);
		waitFor(branch::isFinishing);
		shadowOf(select).receiveResult(pickBranch, Activity.RESULT_OK, shadowOf(branch).getResultIntent());
		// Results are relayed innermost first: the hospital selector receives the branch result
		// before its own result intent is read and handed to the practice list.
		shadowOf(hospitals).receiveResult(pickHospital, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// The new hospital and branch are appended at position 3.
		assertEquals(3, row(lv, "美容皮肤科"));

		confirmLongPress(lv, 3);
		waitFor(() -> row(lv, "美容皮肤科") < 0);
		// the doctor's own hospital (row 1) is not in the practice list and stays
		confirmLongPress(lv, 1);
		waitFor(() -> "该医院不在常用列表中，不能删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, row(lv, "浙江省人民医院"));
	}

	@Test
	public void replyPhrasesListAddAndDelete() throws Exception {
		Activity reply = open(R.id.my_reply_layout);
		ListView lv = reply.findViewById(R.id.mListView);
		reply.findViewById(R.id.add_btn).performClick();
		// An empty phrase is rejected before any request is sent.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.phrase_input)).setText("请按时用药，一周后复诊。");
		reply.findViewById(R.id.add_btn).performClick();
		// Here `>= 0` is used because this list's phrases can start at position 0.
		waitFor(() -> row(lv, "请按时用药，一周后复诊。") >= 0);

		Activity again = start(new Intent(reply, ReplyManagerActivity.class));
		ListView stored = again.findViewById(R.id.mListView);
		waitFor(() -> row(stored, "请按时用药，一周后复诊。") >= 0);
		confirmLongPress(stored, row(stored, "请按时用药，一周后复诊。"));
		waitFor(() -> row(stored, "请按时用药，一周后复诊。") < 0);
		// Reading the stub server's phrase list confirms that the delete reached storage and did
		// not only remove the row.
		assertFalse(StubServer.get().list("phrases").toString().contains("请按时用药，一周后复诊。"));
	}
}

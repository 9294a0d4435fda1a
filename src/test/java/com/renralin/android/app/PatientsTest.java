/*
 * Exercises the doctor's patient screens under Robolectric: each test opens a screen, waits until
 * its rows have loaded, clicks them and checks which activity is started next and with what
 * extras. The list helpers `list`, `row` and `rows` come from `DoctorsTest`. The startup, waiting,
 * pulling and text helpers come from `TestSupport`. Every test runs after the same sign-in.
 * Screens that belong to one patient all receive that patient's id under the `userId` extra. The
 * tag test writes through the picker and then reopens the page, so it depends on the chosen tags
 * being stored and not only shown.
 */
package com.renralin.android.app;

import static com.renralin.android.app.DoctorsTest.list;
import static com.renralin.android.app.DoctorsTest.row;
import static com.renralin.android.app.DoctorsTest.rows;
import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: my patients, a patient's page and tags, the patient's appointments and consultations. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

	@Before
	public void signIn() {
		// Runs before every test, so each screen is built with this user's session already in
		// place; the patient lists and the "my own appointment" checks below depend on which
		// doctor this is.
		TestSupport.signIn("13800000001");
	}

	static Activity open(Class<? extends Activity> type, String userId) throws Exception {
		// The intent is explicit by package and class name, and it always carries `userId`, which
		// the detail, appointment and consultation screens all read to pick the patient.
		return start(new Intent().setClassName("com.renralin.android.app", type.getName()).putExtra("userId", userId));
	}

	@Test
	public void myPatientsListOpensThePatientsPage() throws Exception {
		Activity a = Robolectric.buildActivity(MyPatientActivity.class).setup().get();
		ListView lv = list(a);
		// Rows load asynchronously, so the test polls; `row` returns a negative value while the
		// text is absent, and both patients must be present before a click is attempted.
		waitFor(() -> row(lv, "阿强") > 0 && row(lv, "小红") > 0);
		lv.performItemClick(null, row(lv, "小红"), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyPatientDetailActivity.class.getName(), next.getComponent().getClassName());
		// The clicked patient's id travels under the same `userId` key that `open` uses, so the
		// detail page can be opened either way.
		assertEquals("201", next.getStringExtra("userId"));
	}

	@Test
	public void pullsOnMyPatientsReloadAndPageTheList() throws Exception {
		Activity a = Robolectric.buildActivity(MyPatientActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mListView);
		waitFor(() -> row(list(a), "小红") > 0);
		int shown = rows(list(a)).size();
		pull(ptr, false);
		// Waiting for the refresh to end makes the second pull start only after the first has
		// finished.
		waitFor(() -> !ptr.isRefreshing());
		pull(ptr, true);
		waitFor(() -> !ptr.isRefreshing());
		// An unchanged count means the reload did not duplicate rows and the page-up appended
		// none.
		assertEquals(shown, rows(list(a)).size());
	}

	@Test
	public void patientsPageShowsDetailsAndKeepsAddedTags() throws Exception {
		Activity a = open(MyPatientDetailActivity.class, "201");
		waitFor(() -> texts(a).contains("陈小红"));
		String shown = texts(a);
		assertTrue(shown, shown.contains("居住地：西湖区") && shown.contains("出生日期：1990-05-06") && shown.contains("#过敏体质"));
		// The consultation count is parsed as a number and only bounded from below.
		assertTrue(Integer.parseInt(((TextView) a.findViewById(R.id.my_patient_consult)).getText().toString()) >= 3);

		a.findViewById(R.id.add_btn).performClick();
		// The picker intent is kept so the test can start it itself and later hand its result back
		// under the same request.
		Intent pick = shadowOf(a).getNextStartedActivity();
		Activity tags = start(pick);
		ListView tagList = list(tags);
		waitFor(() -> row(tagList, "复诊") > 0);
		// `getView` builds a fresh row for the adapter position, which is how the checkbox state
		// is read; a tag the patient already has must come up checked.
		assertTrue(((CheckBox) tagList.getAdapter().getView(row(tagList, "过敏体质"), null, tagList).findViewById(R.id.tag_checkbox)).isChecked());
		((CheckBox) tagList.getAdapter().getView(row(tagList, "复诊"), null, tagList).findViewById(R.id.tag_checkbox)).setChecked(true);
		tags.findViewById(R.id.right_title).performClick();
		// Robolectric does not deliver activity results on its own, so the picker's result intent
		// is passed back to the patient page by hand.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
		settle();
		assertTrue(texts(a).contains("#过敏体质 | #复诊"));

		// A fresh instance proves the added tag was stored and is not just held in the first
		// page's views.
		Activity again = open(MyPatientDetailActivity.class, "201");
		waitFor(() -> texts(again).contains("#过敏体质 | #复诊"));
	}

	@Test
	public void patientsAppointmentsOpenOnlyTheDoctorsOwnThroughTheStatusRouter() throws Exception {
		Activity a = open(MyPatientAppointmentListActivity.class, "201");
		ListView lv = list(a);
		waitFor(() -> row(lv, "李华医生") > 0);
		assertTrue(rows(lv).toString(), rows(lv).get(row(lv, "2025-07-03")).contains("准备就诊"));
		// another doctor's appointment: the code's message, nothing opens
		lv.performItemClick(null, row(lv, "李华医生"), 0);
		// A click on another doctor's appointment only shows this toast, and no activity is
		// started.
		assertEquals("您不是被预约的医生，无法进入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// my own (status 2): the router opens the visit page
		lv.performItemClick(null, row(lv, "2025-07-03"), 0);
		// `peek` waits without consuming the started intent, because the router may start the next
		// screen asynchronously; `getNextStartedActivity` then consumes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(VisitDoctorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void consultationAcceptedByMeCountsAsMine() throws Exception {
		Activity a = open(MyPatientConsultListActivity.class, "201");
		ListView lv = list(a);
		// This consultation was booked with another doctor but accepted by the signed-in one, and
		// the row text names the accepting doctor.
		waitFor(() -> row(lv, "本咨询由 张明医生 接受") > 0);
		// booked with 李华, accepted by me (status 3): the router opens the completed consultation
		lv.performItemClick(null, row(lv, "本咨询由 张明医生 接受"), 0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ConsultCompletedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Covers patients' questions and the doctor's side of them: the new-question list and its paging,
 * question detail with replying, closing and rating, the quick-question and booking forms, the
 * answered and per-patient lists, and the consultation grab list with its chat. Other users act
 * through `as`, which calls the stub server directly with their token, so seeded questions and
 * replies come from outside the signed-in session. Screens started by the app are captured from
 * the shadow activity and started by the test, and their results are relayed back with
 * `receiveResult`. One test empties the shared question store and restores it in a `finally`
 * block.
 */
package com.renralin.android.app;

import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.*;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.DoctorCalendarBean;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.fragment.AskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import javax.imageio.ImageIO;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import stubs.server.StubServer;

/** Issue 8: patients' questions, rating, asking and booking, the consult list and its chat page. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	/** A request as another user's app would send it (that user's token). */
	static JsonObject as(String token, String path) throws Exception {
		// The host and path are fixed, and the request carries the given token in the `U2_TOKEN`
		// header so it acts as that user.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.dermapp.example:8080/mtp/" + path).openConnection();
		c.setRequestProperty("U2_TOKEN", token);
		try (InputStream in = c.getInputStream()) {
			// The whole body is decoded as UTF-8 and parsed as a JSON object, so a non-object
			// reply throws.
			return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		}
	}

	static QuestionBean ask(String token, String content) throws Exception {
		// The content is URL-encoded into the query, and the response's `data` member is
		// deserialized into the created question, whose `id` the tests then look up in lists.
		return new Gson().fromJson(as(token, "addQuestion.htm?content=" + URLEncoder.encode(content, "UTF-8")).get("data"), QuestionBean.class);
	}

	/** The list's rows as (header-adjusted) positions: rows.get(p) is the item at list position p, null for headers. */
	static List<Object> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<Object> out = new ArrayList<>();
		// Unlike `DoctorsTest.rows`, this collects the adapter's items themselves, so index p is
		// list position p and header rows show up as null.
		for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i));
		return out;
	}

	static int position(ListView list, String id) {
		List<Object> rows = rows(list);
		// `instanceof` skips headers and other row types; the first question with a matching id
		// wins, and a missing id gives -1.
		for (int i = 0; i < rows.size(); i++) if (rows.get(i) instanceof QuestionBean && id.equals(((QuestionBean) rows.get(i)).id)) return i;
		return -1;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper runs the work that the button click posted, so callers can assert
		// right after confirming.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent as another screen receives it: its extras copied across, as between processes. */
	static Intent parceled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// The read position must be reset to 0 after writing, or `createFromParcel` would start at
		// the end of the data.
		p.setDataPosition(0);
		// The copy holds fresh extra objects, so the started screen cannot mutate the bean that
		// the list holds.
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	static void returnFrom(Activity host, Intent started, Activity done) {
		// The finished activity's own result code and intent are handed back, so the host sees
		// exactly what it set.
		shadowOf(host).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void newQuestionsPageByLastIdAndPicturesOpen() throws Exception {
		signIn("13800000001");
		// Twenty-one questions make the list exceed one page, so there is something for the
		// page-up to fetch.
		for (int i = 0; i < 21; i++) ask("tk-201", "分页" + i);
		QuestionListActivity act = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
		AskFragment f = (AskFragment) act.getSupportFragmentManager().findFragmentByTag("平台提问");
		ListView list = f.mListView.getRefreshableView();
		waitFor(() -> rows(list).contains(null) && rows(list).size() > 20);
		List<Object> first = rows(list);
		f.onPullUpToRefresh(f.mListView);
		waitFor(() -> rows(list).size() > first.size());
		List<Object> all = rows(list);
		// All of the first page except its last entry must be unchanged after paging, so the new
		// page is appended and nothing already shown is replaced.
		assertEquals(first.subList(0, first.size() - 1), all.subList(0, first.size() - 1));
		HashSet<String> ids = new HashSet<>();
		// `HashSet.add` returns false for a repeat, so any question that shows up on both pages
		// fails the test.
		for (Object o : all) if (o instanceof QuestionBean) assertTrue(ids.add(((QuestionBean) o).id));

		f.tab2View.performClick();
		// The second tab shows a shorter list, and its shrinking marks the switch as done.
		waitFor(() -> rows(list).size() < all.size());
		f.onPullUpToRefresh(f.mListView);
		waitFor(() -> position(list, "301") > 0);
		View row = list.getAdapter().getView(position(list, "301"), null, list);
		row.findViewById(R.id.image_1).performClick();
		Intent photo = shadowOf(act).getNextStartedActivity();
		assertEquals(ShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
		// The photo screen receives the question's image list under the `list` extra.
		assertEquals(((QuestionBean) rows(list).get(position(list, "301"))).images, photo.getSerializableExtra("list"));
		start(photo);
	}

	@Test
	public void answerThenCloseRemovesTheQuestionFromTheNewList() throws Exception {
		signIn("13800000001");
		String id = ask("tk-201", "手臂起红斑一周").id;
		QuestionListActivity act = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
		AskFragment f = (AskFragment) act.getSupportFragmentManager().findFragmentByTag("平台提问");
		ListView list = f.mListView.getRefreshableView();
		waitFor(() -> position(list, id) > 0);
		list.performItemClick(null, position(list, id), 0);
		Intent opened = shadowOf(act).getNextStartedActivity();
		// Parcelling makes the detail page work on a copy of the bean, so the list learns of the
		// reply only through the returned result.
		Activity d = start(parceled(opened));
		waitFor(() -> d.findViewById(R.id.input_layout).getVisibility() == View.VISIBLE);
		((EditText) d.findViewById(R.id.input)).setText("建议外用保湿剂");
		click(d, R.id.submit_btn);
		// After a successful reply, the title button turns into the close action.
		waitFor(() -> "完成答复".equals(text(d, R.id.right_title)));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(d).contains("建议外用保湿剂"));

		click(d, R.id.right_title);
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "已关闭".equals(text(d, R.id.right_title)));
		// Once the question is closed, the reply input is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.input_layout).getVisibility());
		click(d, R.id.left_title_layout);
		// Going back sets a result whose bean carries the updated reply count of 1.
		assertEquals(1, ((QuestionBean) shadowOf(d).getResultIntent().getSerializableExtra("bean")).replyCount);
		returnFrom(act, opened, d);
		// Handing that result to the list removes the closed question from the new list.
		assertEquals(-1, position(list, id));
	}

	@Test
	public void detailShowsCloseOnlyToTheFirstReplierAndRatingOnlyToTheOwner() throws Exception {
		signIn("13800000001");
		QuestionBean q = ask("tk-201", "脚背起水疱");
		// Another doctor replies first, so the signed-in doctor is not the first replier: the
		// title is empty, the input is hidden and no rating section is shown.
		as("tk-103", "addQuestionReply.htm?id=" + q.id + "&content=" + URLEncoder.encode("可能是汗疱疹", "UTF-8"));
		Activity d = start(new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("bean", q));
		waitFor(() -> texts(d).contains("可能是汗疱疹"));
		assertEquals("", text(d, R.id.right_title));
		assertEquals(View.GONE, d.findViewById(R.id.input_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.share_reply_remark_view).getVisibility());
		click(d, R.id.right_title);
		confirm(DialogInterface.BUTTON_POSITIVE);
		// Confirming a close anyway is answered by the server with this refusal toast.
		waitFor(() -> "您还没有回复这个问题，不能关闭".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownerRatesTheAnswerAndAnAppointmentIsRated() throws Exception {
		signIn("13800000001");
		// The question is asked under the token that the test treats as the signed-in owner's,
		// which is what reveals the evaluate button.
		QuestionBean q = ask("tk-101", "自己的问题：指甲变厚");
		as("tk-103", "addQuestionReply.htm?id=" + q.id + "&content=" + URLEncoder.encode("考虑甲真菌病", "UTF-8"));
		Activity d = start(new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("bean", q));
		waitFor(() -> d.findViewById(R.id.evaluate_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.share_reply_remark_view).getVisibility());
		click(d, R.id.evaluate_btn);
		Intent rate = shadowOf(d).getNextStartedActivity();
		Activity e = start(rate);
		click(e, R.id.right_title);
		// Submitting with no comment is rejected before anything is sent.
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		// The fifth star is set by a touch-down event at (1, 1), and the score read back from the
		// server must then be 5.
		e.findViewById(R.id.star_5).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		click(e, R.id.isStatisfied_1);
		click(e, R.id.isHelpful_1);
		((EditText) e.findViewById(R.id.content)).setText("回答很专业");
		click(e, R.id.right_title);
		waitFor(e::isFinishing);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		returnFrom(d, rate, e);
		waitFor(() -> texts(d).contains("回答很专业"));
		// After a rating, the evaluate button is hidden, so an answer can be rated only once.
		assertEquals(View.GONE, d.findViewById(R.id.evaluate_btn).getVisibility());
		assertEquals(5, as("tk-101", "queryQuestionReplyRemarkList.htm?replyId=" + q.id).getAsJsonArray("data").get(0).getAsJsonObject().get("score").getAsInt());

		AppointmentDetailBean appt = new AppointmentDetailBean();
		appt.id = "414";
		// The same rating screen also accepts an appointment bean, and the remark is then stored
		// against that appointment's id.
		Activity e2 = start(new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class).putExtra("bean", appt));
		click(e2, R.id.isStatisfied_2);
		((EditText) e2.findViewById(R.id.content)).setText("咨询很及时 & 耐心");
		click(e2, R.id.right_title);
		waitFor(e2::isFinishing);
		String remarks = as("tk-101", "getRemarkList.htm?apptId=414&fromId=0&size=100").toString();
		// The `&` in the comment checks that the text was encoded and stored intact, and the
		// second satisfaction option is stored as 2.
		assertTrue(remarks, remarks.contains("咨询很及时 & 耐心") && remarks.contains("\"isStatisfied\":2"));
	}

	/** Adds photos to the form's first list: the add tile, camera or gallery, then the cropper's result. */
	static void addPhotos(Activity a, int n) throws Exception {
		File img = File.createTempFile("skin", ".jpg");
		// A real 64×64 JPEG is written because the cropper's result points at a file path.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", img);
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.question_list_1);
		for (int i = 0; i < n; i++) {
			// The add tile is always the last adapter item, so each pass clicks `getCount() - 1`
			// as the list grows.
			list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
			// Even passes take the positive button and odd ones the negative, so both the camera
			// and the gallery paths are exercised.
			confirm(i % 2 == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			Intent pick = shadowOf(a).getNextStartedActivity();
			// The pick result is the file URI, and the form then starts the cropper, whose path
			// result adds the photo.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
			Intent crop = shadowOf(a).getNextStartedActivity();
				shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", img.getPath()));
		}
	}

	static void pickProcess(Activity a) {
		click(a, R.id.question_process_layout);
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Item 1 of the disease-course dialog is chosen; any selection satisfies the form.
		l.performItemClick(null, 1, 0);
	}

	@Test
	public void quickQuestionGoesThroughItsThreeSteps() throws Exception {
		signIn("13800000001");
		Activity a = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		assertEquals("快速提问", text(a, R.id.middle_title));
		// The default age is derived from a birth year of 1975: in year Y the field shows Y −
		// 1975.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1975), text(a, R.id.question_age));
		click(a, R.id.submit_btn);
		assertEquals("请选择病程", ShadowToast.getTextOfLatestToast());
		pickProcess(a);
		// The first submit advances past the course step, and the second, with an empty
		// description, produces the toast below.
		click(a, R.id.submit_btn);
		click(a, R.id.submit_btn);
		assertEquals("请输入病情描述", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.ask_question_input)).setText("双手脱皮三个月");
		click(a, R.id.submit_btn);
		addPhotos(a, 2);
		click(a, R.id.submit_btn);
		// Two photos are refused, and the form demands at least three.
		assertEquals("需要至少提交3张病状照片", ShadowToast.getTextOfLatestToast());
		addPhotos(a, 1);
		click(a, R.id.submit_btn);
		waitFor(a::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		Activity mine = start(new Intent(a, MyQuestionActivity.class));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.mListView)).getRefreshableView();
		// Position 1 is the first question after the header, which the test expects to be the one
		// just sent.
		QuestionBean q = (QuestionBean) rows(list).get(1);
		assertTrue(q.content.contains("病情描述：双手脱皮三个月"));
		assertEquals(3, q.images.size());
		list.performItemClick(null, 1, 0);
		assertEquals(q.id, ((QuestionBean) shadowOf(mine).getNextStartedActivity().getSerializableExtra("bean")).id);
	}

	@Test
	public void bookingChecksIdentityAndSlotThenStoresTheAppointment() throws Exception {
		signIn("13800000001");
		DoctorBean doctor = new DoctorBean();
		doctor.userId = "104";
		doctor.name = "王芳";
		Activity a = Robolectric.buildActivity(AskQuestionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AskQuestionActivity.class).putExtra("serviceType", 1).putExtra("bean", doctor)).setup().get();
		assertEquals("王芳医生门诊预约", text(a, R.id.middle_title));
		((EditText) a.findViewById(R.id.appointment_real_name_input)).setText("张明");
		((EditText) a.findViewById(R.id.appointment_id_input)).setText("33010019750312001");
		click(a, R.id.submit_btn);
		// A 17-digit ID number is refused, and the 18-digit one below passes this check.
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.appointment_id_input)).setText("330100197503120011");
		pickProcess(a);
		click(a, R.id.submit_btn);
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
		click(a, R.id.appointment_date_layout);
		Intent calendar = shadowOf(a).getNextStartedActivity();
		// The calendar screen is opened for the booked doctor, whose `userId` becomes the
		// `doctorId` extra.
		assertEquals("104", calendar.getStringExtra("doctorId"));
		DoctorCalendarBean slot = new DoctorCalendarBean();
		slot.hospitalId = "21";
		slot.hospitalName = "复旦大学附属华山医院";
		slot.branchId = "211";
		slot.branchName = "皮肤科";
		slot.appointmentDate = "2025-08-01";
		slot.dayFlag = 1;
		slot.dayFlagStr = "上午";
		shadowOf(a).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("bean", slot));
		// The chosen slot is shown as its date followed by the day-part label in parentheses.
		assertEquals("2025-08-01(上午)", text(a, R.id.appointment_date));
		click(a, R.id.submit_btn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.appointment_phone)).setText("13800000001");
		click(a, R.id.submit_btn);
		((EditText) a.findViewById(R.id.ask_question_input)).setText("面部红斑");
		click(a, R.id.submit_btn);
		addPhotos(a, 3);
		click(a, R.id.submit_btn);
		waitFor(a::isFinishing);
		JsonObject stored = null;
		// The stored appointment is found by its description text; if several match, the last one
		// is kept.
		for (Object o : StubServer.get().list("appointments")) if (o.toString().contains("面部红斑")) stored = (JsonObject) o;
		assertEquals("104", stored.get("doctorId").getAsString());
		assertEquals("2025-08-01", stored.get("appointmentDate").getAsString());
		// A newly booked appointment is stored with status 0.
		assertEquals(0, stored.get("status").getAsInt());
		assertEquals(3, stored.getAsJsonArray("images").size());
	}

	@Test
	public void answeredAndPatientQuestionLists() throws Exception {
		signIn("13800000001");
		Activity answered = start(new Intent(RuntimeEnvironment.getApplication(), MyAnsweredQuestionActivity.class));
		ListView l1 = ((PullToRefreshListView) answered.findViewById(R.id.mListView)).getRefreshableView();
		assertTrue(position(l1, "301") > 0);
		assertEquals(-1, position(l1, "303"));
		Activity patient = start(new Intent(RuntimeEnvironment.getApplication(), MyPatientQuestionListActivity.class).putExtra("userId", "202"));
		ListView l2 = ((PullToRefreshListView) patient.findViewById(R.id.mListView)).getRefreshableView();
		assertTrue(position(l2, "302") > 0);
		assertEquals(-1, position(l2, "301"));
		l2.performItemClick(null, position(l2, "302"), 0);
		assertEquals(QuestionDetailActivity.class.getName(), shadowOf(patient).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingUpAnEmptyQuestionListEndsThePull() throws Exception {
		signIn("13800000001");
		// The copy is taken before clearing, because `questions` is the server's live array.
		JsonArray questions = StubServer.get().list("questions"), saved = questions.deepCopy();
		// Clearing inside the server's monitor keeps concurrent requests from seeing a
		// half-emptied list.
		synchronized (StubServer.get()) {
			while (questions.size() > 0) questions.remove(0);
		}
		try {
			QuestionListActivity act = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
			AskFragment f = (AskFragment) act.getSupportFragmentManager().findFragmentByTag("平台提问");
			Activity mine = start(new Intent(act, MyQuestionActivity.class));
			Activity answered = start(new Intent(act, MyAnsweredQuestionActivity.class));
			for (PullToRefreshListView l : new PullToRefreshListView[] { f.mListView,
					(PullToRefreshListView) mine.findViewById(R.id.mListView), (PullToRefreshListView) answered.findViewById(R.id.mListView) }) {
				pull(l, true);
				// With nothing to load, the page-up must end the refresh indicator straight away
				// on all three lists.
				assertFalse(l.isRefreshing());
			}
		} finally {
			// Restoring in `finally` puts the seed questions back even if an assertion failed, so
			// later tests still find them.
			synchronized (StubServer.get()) {
				questions.addAll(saved);
			}
		}
	}

	@Test
	public void consultIsTakenThenChattedWithOverIm() throws Exception {
		signIn("13800000001");
		// Logging out of the IM service first makes the first send fail with the "not logged in"
		// toast.
		GotyeAPI.getInstance().logout();
		Activity grab = start(new Intent(RuntimeEnvironment.getApplication(), GetAskListActivity.class).putExtra("type", "1"));
		assertEquals("抢答列表", text(grab, R.id.tv_title));
		ListView list = ((PullToRefreshListView) grab.findViewById(R.id.plv_listview)).getRefreshableView();
		assertTrue(texts(grab).contains("阿强"));
		list.performItemClick(null, 1, 0);
		Intent opened = shadowOf(grab).getNextStartedActivity();
		Activity chat = start(opened);
		assertTrue(texts(chat).contains("额头出油多，毛孔粗大。"));
		// Until the consultation is taken, the chat input is hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.input_layout).getVisibility());
		click(chat, R.id.right_title);
		waitFor(() -> chat.findViewById(R.id.input_layout).getVisibility() == View.VISIBLE);
		assertEquals("抢答成功", ShadowToast.getTextOfLatestToast());

		((EditText) chat.findViewById(R.id.chat_input)).setText("您好，请问多久了？");
		click(chat, R.id.send_btn);
		assertEquals("聊天服务未登录", ShadowToast.getTextOfLatestToast());
		GotyeAPI.getInstance().login("c101", null);
		click(chat, R.id.send_btn);
		// The patient's reply is simulated by sending an IM message from the patient's IM user to
		// the doctor's, which `settle` then delivers to the open chat.
		GotyeAPI.getInstance().sendMessage(GotyeMessage.createTextMessage(new GotyeUser("c202"), new GotyeUser("c101"), "两个月了"));
		settle();
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		// Rows format as the sender label, a full-width colon and the text, in order of arrival.
		assertEquals("[我：您好，请问多久了？, 阿强：两个月了]", rows(messages).toString());

		click(chat, R.id.left_title_layout);
		returnFrom(grab, opened, chat);
		settle();
		// Once taken, the consultation leaves the grab list (type 1) and shows up in the type 2
		// list together with the seeded ones.
		assertFalse(texts(grab).contains("阿强"));
		Activity open = start(new Intent(RuntimeEnvironment.getApplication(), GetAskListActivity.class).putExtra("type", "2"));
		assertTrue(texts(open).contains("阿强"));
		assertTrue(texts(open).contains("小红"));
	}
}

/*
 * Robolectric tests of the doctor-facing screens. They cover nearby search with branch and city
 * filters, search by name, a doctor's profile with remarks, booking prices, following, and the
 * expert groups with their invitations and requests. Lists are read as a user sees them: every
 * adapter position is built and flattened into its visible texts, and rows are located by a text
 * they contain. PatientsTest and KnowledgeTest share these list readers. Shared helpers wrap the
 * nearby search after a simulated location fix, a loaded profile, the dialog confirm and the
 * branch choice; data comes from StubServer after TestSupport.signIn.
 */
package com.renralin.android.app;

import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.*;
import com.renralin.android.app.bean.DistrictBean;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.utils.DistrictCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** Issue 13: finding doctors, a doctor's profile, following, booking, expert groups. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

	// ---- reading lists as a user sees them (shared with PatientsTest and KnowledgeTest)
	static ListView list(Activity a) {
		// The rows live in the ListView inside the PullToRefreshListView with id mListView.
		return ((PullToRefreshListView) a.findViewById(R.id.mListView)).getRefreshableView();
	}

	static String text(View v) {
		// Hidden views and all their children contribute nothing.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Each TextView adds its text and a space, and a group adds its children in order; a row
		// with a shown "A" and a hidden "B" gives "A ".
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Each list position's row as its visible texts. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		// Passing a null convertView builds every position, including ones off screen; a null
		// adapter yields an empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) out.add(text(lv.getAdapter().getView(i, null, lv)).trim());
		return out;
	}

	/** The first list position at or after `from` whose row shows the text, or -1. */
	static int row(ListView lv, String t, int from) {
		List<String> r = rows(lv);
		// Search starts at from inclusive; passing the index of a section header finds a second
		// row of the same doctor in the section below.
		for (int i = from; i < r.size(); i++) if (r.get(i).contains(t)) return i;
		return -1;
	}

	static int row(ListView lv, String t) {
		return row(lv, t, 0);
	}

	/** SearchDoctorActivity started with the intent, once the location stand-in hands on a fix in Hangzhou. */
	static Activity searchNearby(Intent intent) throws Exception {
		// The fix is simulated only after setup, so the screen is already listening when the
		// location arrives.
		Activity a = Robolectric.buildActivity(SearchDoctorActivity.class, intent).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1551);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ListView lv = list(a);
		waitFor(() -> row(lv, "王芳") > 0);
		return a;
	}

	static Activity profile(String doctorId) throws Exception {
		Activity a = start(new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("doctorId", doctorId));
		// A hospital text longer than four characters is taken as the sign the profile has loaded.
		waitFor(() -> ((TextView) a.findViewById(R.id.doctor_hospital)).getText().length() > 4);
		return a;
	}

	/** Taps the latest dialog's positive button. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickBranch(Activity a, String name) throws Exception {
		a.findViewById(R.id.branch_btn).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Position 0 is skipped; an item matches when its toString contains "value=" followed by
		// the branch name.
		for (int i = 1; i < choices.getAdapter().getCount(); i++) {
			if (choices.getAdapter().getItem(i).toString().contains("value=" + name)) choices.performItemClick(null, i, 0);
		}
		settle();
	}

	@Test
	public void findDoctorsNearbyByDepartmentByCityAndPageOn() throws Exception {
		TestSupport.signIn("13800000001");
		Activity a = searchNearby(new Intent());
		ListView lv = list(a);
		List<String> nearby = rows(lv);
		// Position 1 is the nearest doctor, two more follow, and the doctor with id 101 is not
		// among the nearby results.
		assertTrue(nearby.toString(), row(lv, "李华") == 1 && row(lv, "王芳") > 1 && row(lv, "赵磊") > 1 && row(lv, "张明") < 0);
		// A nearby row ends with its distance in kilometres.
		assertTrue(nearby.get(row(lv, "李华")), nearby.get(row(lv, "李华")).matches(".*杭州市第三人民医院 .* [0-9.]+公里"));
		((PullToRefreshBase.OnRefreshListener2) a).onPullUpToRefresh(null);
		settle();
		assertEquals(nearby, rows(lv));

		pickBranch(a, "湿疹");
		assertEquals("科室：湿疹", ((TextView) a.findViewById(R.id.branch_value)).getText().toString());
		// With a branch chosen, only the doctor in that branch remains.
		assertTrue(rows(lv).toString(), row(lv, "王芳") > 0 && row(lv, "李华") < 0 && row(lv, "赵磊") < 0);

		a.findViewById(R.id.location_btn).performClick();
		// The neutral button of the location dialog opens the province and city wheels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog wheels = ShadowDialog.getLatestDialog();
		ArrayList<DistrictBean> provinces = DistrictCodeUtils.getInstance(a).getDistrictList();
		WheelView provinceWheel = (WheelView) wheels.findViewById(R.id.wheelview1), cityWheel = (WheelView) wheels.findViewById(R.id.wheelview2);
		for (int i = 0; i < provinces.size(); i++) {
			if (!provinces.get(i).text.equals("浙江省")) continue;
			// Moving the wheel away and back makes it report a change even if i was already
			// current, so the city wheel is refilled for that province.
			provinceWheel.setCurrentItem(i == 0 ? 1 : 0);
			provinceWheel.setCurrentItem(i);
			// The city is chosen by index only after the city wheel holds that province's cities.
			for (int c = 0; c < provinces.get(i).getList().size(); c++) if (provinces.get(i).getList().get(c).text.equals("杭州市")) cityWheel.setCurrentItem(c);
		}
		wheels.findViewById(R.id.okBtn).performClick();
		settle();
		assertEquals("城市：杭州市", ((TextView) a.findViewById(R.id.location_value)).getText().toString());
		// Resetting the branch to all keeps the city filter, so only the doctor in that city
		// shows.
		pickBranch(a, "全部");
		waitFor(() -> row(lv, "李华") > 0 && row(lv, "王芳") < 0 && row(lv, "赵磊") < 0);
	}

	@Test
	public void searchDoctorsByName() throws Exception {
		TestSupport.signIn("13800000001");
		Activity a = searchNearby(new Intent());
		ListView lv = list(a);
		// Kept so the list can be compared after the name search is finished.
		int all = rows(lv).size();
		a.findViewById(R.id.right_title).performClick();
		EditText box = (EditText) a.findViewById(R.id.searchBox);
		box.setText("钱");
		a.findViewById(R.id.search_btn).performClick();
		// A name with no match leaves a toast instead of a list.
		waitFor(() -> "没有找到符合条件的医生，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		box.setText("李");
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> row(lv, "李华") > 0 && row(lv, "王芳") < 0);
		List<String> found = rows(lv);
		((PullToRefreshBase.OnRefreshListener2) a).onPullUpToRefresh(null);
		settle();
		assertEquals(found, rows(lv));
		box.setText("孙");
		// The keyboard's search action starts a search just as the button does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> row(lv, "孙伟") > 0);
		assertTrue(rows(lv).toString(), row(lv, "李华") < 0);
		a.findViewById(R.id.serach_finish).performClick();
		assertEquals(all, rows(lv).size());
		// once search is finished, pulling down reloads the nearby doctors, not the last name
		((PullToRefreshBase.OnRefreshListener2) a).onPullDownToRefresh(null);
		settle();
		assertEquals(all, rows(lv).size());
	}

	@Test
	public void profileShowsTheDoctorAndRemarks() throws Exception {
		TestSupport.signIn("13800000031");
		DoctorBean bean = new DoctorBean();
		bean.userId = "101";
		bean.name = "张明";
		// The profile is opened with a bean extra, not a doctorId extra.
		Activity a = start(new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("bean", bean));
		ListView lv = (ListView) a.findViewById(R.id.mListView);
		// At least three positions: the profile row and the remark rows below it.
		waitFor(() -> lv.getAdapter().getCount() >= 3);
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("张明 主任医师 浙江大学医学院附属第一医院  皮肤科 医生简介 从事皮肤病临床工作二十余年"));
		assertTrue(rows(lv).toString(), row(lv, "医生回答很详细，谢谢！") > 0 && row(lv, "看诊很耐心。") > 0);
	}

	@Test
	public void bookingFollowsThePriceRules() throws Exception {
		TestSupport.signIn("13800000001");
		// free (李华): both buttons go straight to asking, consult = serviceType 2, appointment = 1
		Activity free = profile("103");
		assertEquals("图文咨询（免费） 预约加号（免费） ", text(free.findViewById(R.id.doctor_ask_btn)) + text(free.findViewById(R.id.doctor_appointment_btn)));
		free.findViewById(R.id.doctor_ask_btn).performClick();
		assertEquals(2, shadowOf(free).getNextStartedActivity().getIntExtra("serviceType", 0));
		free.findViewById(R.id.doctor_appointment_btn).performClick();
		assertEquals(1, shadowOf(free).getNextStartedActivity().getIntExtra("serviceType", 0));
		// not offered (王芳's consult) does nothing; a paid appointment asks first with its price
		Activity paid = profile("104");
		assertEquals("图文咨询（暂未开通） 预约加号（80.0元/次） ", text(paid.findViewById(R.id.doctor_ask_btn)) + text(paid.findViewById(R.id.doctor_appointment_btn)));
		paid.findViewById(R.id.doctor_ask_btn).performClick();
		// No activity is started: a consult that is not offered does nothing.
		assertNull(shadowOf(paid).getNextStartedActivity());
		paid.findViewById(R.id.doctor_appointment_btn).performClick();
		// A paid appointment first shows its price in a dialog; only the confirm starts the ask
		// screen.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("王芳医生每次预约的费用为80元"));
		confirm();
		Intent ask = shadowOf(paid).getNextStartedActivity();
		assertEquals(AskQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(1, ask.getIntExtra("serviceType", 0));
		// a paid consult (赵磊) shows the consult price, not the appointment's
		Activity consult = profile("131");
		consult.findViewById(R.id.doctor_ask_btn).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("赵磊医生每次咨询的费用为20.0元"));
		confirm();
		assertEquals(2, shadowOf(consult).getNextStartedActivity().getIntExtra("serviceType", 0));
		consult.findViewById(R.id.doctor_appointment_btn).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("赵磊医生每次预约的费用为120.5元"));
	}

	@Test
	public void followAndUnfollowShowInTheFollowedList() throws Exception {
		TestSupport.signIn("13800000001");
		Activity a = profile("131");
		TextView label = (TextView) a.findViewById(R.id.right_title);
		assertEquals("关注", label.getText().toString());
		label.performClick();
		// Following is asynchronous; the label changes once the server has answered.
		waitFor(() -> "已关注".contentEquals(label.getText()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		Activity followed = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		waitFor(() -> row(list(followed), "赵磊") > 0 && row(list(followed), "李华") > 0);
		list(followed).performItemClick(null, row(list(followed), "赵磊"), 0);
		// A tapped row in the followed list opens the profile with that doctor's bean.
		assertEquals("131", ((DoctorBean) shadowOf(followed).getNextStartedActivity().getSerializableExtra("bean")).userId);

		// Unfollowing asks for confirmation before the request is sent.
		label.performClick();
		confirm();
		waitFor(() -> "关注".contentEquals(label.getText()));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		Activity after = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		waitFor(() -> row(list(after), "李华") > 0);
		assertEquals(-1, row(list(after), "赵磊"));

		// signed out: follow opens the login; back from it without signing in, the profile stays
		MyApplication.setUserInfo(null);
		ActivityController<DoctorDetailActivity> out = Robolectric.buildActivity(DoctorDetailActivity.class, a.getIntent()).setup();
		out.get().findViewById(R.id.right_title).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming stands for coming back from the login unsigned; no further activity
		// is started and the profile stays.
		out.pause().resume();
		assertNull(shadowOf(out.get()).getNextStartedActivity());
	}

	/** The expert groups, as the home tab opens them. */
	static Activity groups() throws Exception {
		// Index 1 makes the list screen show the expert groups.
		Activity a = start(new Intent(RuntimeEnvironment.getApplication(), TipsListActivity.class).putExtra("index", 1));
		waitFor(() -> row(list(a), "点击邀请医生加入自己的专家组") > 0);
		return a;
	}

	static void tap(ListView lv, int position, int id) {
		// Builds a fresh row for the position and clicks the child view with the id.
		lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
	}

	static void longPress(ListView lv, int position) {
		// Calls the long-press listener directly, then confirms the dialog it opens.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
		confirm();
	}

	@Test
	public void expertGroupsShowSectionsAndAnswerLeaveAndOpenProfiles() throws Exception {
		TestSupport.signIn("13800000001");
		ListView lv = list(groups());
		// the groups I am in, then my group; agree/refuse only where the answer is mine
		int mine = row(lv, "我的专家组"), invited = row(lv, "王芳.主任医师"), applied = row(lv, "王芳.主任医师", mine);
		assertTrue(rows(lv).toString(), row(lv, "我加入的专家组") == 1 && invited < mine && applied > mine);
		assertEquals("王芳.主任医师 复旦大学附属华山医院.皮肤科 同意 拒绝", rows(lv).get(invited));
		// The row just above my-group header is the joined groups' footer.
		assertEquals("点击申请加入新的专家组", rows(lv).get(mine - 1));
		assertEquals("王芳.主任医师 复旦大学附属华山医院.皮肤科 同意 拒绝", rows(lv).get(applied));
		assertTrue(rows(lv).get(row(lv, "李华.副主任医师", mine)).endsWith("已加入"));
		assertTrue(row(lv, "点击邀请医生加入自己的专家组") > applied);

		tap(lv, invited, R.id.agree_btn);
		waitFor(() -> rows(lv).get(invited).endsWith("已加入"));
		tap(lv, applied, R.id.refuse_btn);
		waitFor(() -> rows(lv).get(applied).endsWith("已拒绝"));
		// The first long press removes the doctor's row from the groups above my-group header,
		// leaving only the row below it; the second removes that row too.
		longPress(lv, row(lv, "李华"));
		waitFor(() -> row(lv, "李华") > row(lv, "我的专家组"));
		longPress(lv, row(lv, "李华"));
		waitFor(() -> row(lv, "李华") < 0);
		lv.performItemClick(null, row(lv, "王芳"), 0);
		// A tapped group member opens their profile by doctorId.
		assertEquals("104", shadowOf((Activity) lv.getContext()).getNextStartedActivity().getStringExtra("doctorId"));

		// Reopening the screen reloads from the server, so the answers and removals must have been
		// stored.
		ListView again = list(groups());
		int mine2 = row(again, "我的专家组");
		assertTrue(rows(again).toString(), rows(again).get(row(again, "王芳")).endsWith("已加入") && rows(again).get(row(again, "王芳", mine2)).endsWith("已拒绝")
				&& row(again, "李华") < 0);
	}

	@Test
	public void inviteToMyGroupAndApplyToAnotherThroughDoctorSearch() throws Exception {
		TestSupport.signIn("13800000001");
		Activity a = groups();
		ListView lv = list(a);
		// Runs once per footer; the joined groups' footer lies just above my-group header.
		for (String sent : new String[] { "邀请已经发送", "申请已经发送" }) {
			// my group's footer invites, the joined groups' footer applies
			int footer = sent.startsWith("邀请") ? row(lv, "点击邀请医生加入自己的专家组") : row(lv, "我的专家组") - 1;
			tap(lv, footer, R.id.bottom_layout);
			Intent pick = shadowOf(a).getNextStartedActivity();
			// The footer starts doctor search in selection mode; isMyGroup tells an invite from an
			// application.
			assertTrue(pick.getBooleanExtra("isSelect", false));
			assertEquals(sent.startsWith("邀请"), pick.getBooleanExtra("isMyGroup", false));
			// Search opened with the footer's intent, so tapping a doctor sets a result instead of
			// opening a profile.
			Activity search = searchNearby(pick);
			list(search).performItemClick(null, row(list(search), "赵磊"), 0);
			// The search's result intent is handed back to the groups screen, which sends the
			// invite or application.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
			waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
			// my group keeps its header and footer, so the next invite is still an invite
			assertTrue(rows(lv).toString(), rows(lv).contains("点击邀请医生加入自己的专家组") && rows(lv).contains("我的专家组"));
		}
		int mine = row(lv, "我的专家组");
		// The chosen doctor shows as pending in both sections, above and below my-group header.
		assertTrue(rows(lv).toString(), rows(lv).get(row(lv, "赵磊")).endsWith("审核中") && row(lv, "赵磊") < mine
				&& rows(lv).get(row(lv, "赵磊", mine)).endsWith("审核中"));
		ListView again = list(groups());
		assertTrue(rows(again).toString(), row(again, "赵磊") < row(again, "我的专家组") && row(again, "赵磊", row(again, "我的专家组")) > 0);
	}

	@Test
	public void invitationsAndRequestsAreAnsweredFromTheirLists() throws Exception {
		// Signed in as another doctor, the invitation and request are answered from their own
		// screens, and each answered row disappears.
		TestSupport.signIn("13800000003");
		Activity invites = start(new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class));
		ListView lv = list(invites);
		waitFor(() -> row(lv, "王芳") > 0);
		assertTrue(rows(lv).get(row(lv, "王芳")).endsWith("同意 拒绝"));
		tap(lv, row(lv, "王芳"), R.id.agree_btn);
		waitFor(() -> row(lv, "王芳") < 0);
		Activity requests = start(new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class));
		ListView lv2 = list(requests);
		waitFor(() -> row(lv2, "赵磊") > 0);
		tap(lv2, row(lv2, "赵磊"), R.id.refuse_btn);
		waitFor(() -> row(lv2, "赵磊") < 0);
		ListView g = list(groups());
		int mine = row(g, "我的专家组");
		// The groups screen reflects both answers: one doctor joined above my-group header and one
		// refused below it.
		assertTrue(rows(g).toString(), rows(g).get(row(g, "王芳")).endsWith("已加入") && row(g, "王芳") < mine && rows(g).get(row(g, "赵磊", mine)).endsWith("已拒绝"));
	}
}

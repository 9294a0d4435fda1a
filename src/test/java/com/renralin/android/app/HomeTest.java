/*
 * Drives the signed-in main screen, its message list and its notice paths under Robolectric
 * against the stub server. Wherever it can, it compares what the UI shows with what the same
 * endpoints return through Caller. Each test signs in through TestSupport, builds an activity,
 * service or receiver, then reads Robolectric shadows for started activities and services, toasts,
 * dialogs, notifications, alarms and process kills. Tests that build MainActivity tear it down
 * with pause, stop and destroy at the end. The chat test shares the static
 * MessageService.isRunning flag and the stub server's push channel with the service it starts.
 */
package com.renralin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.AppointmentCompletedActivity;
import com.renralin.android.app.activity.MainActivity;
import com.renralin.android.app.activity.MyCollectActivity;
import com.renralin.android.app.activity.MyMessageActivity;
import com.renralin.android.app.activity.TipsListActivity;
import com.renralin.android.app.bean.AppointmentDetailBean;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.MessageBean;
import com.renralin.android.app.broadcast.ConnectionChangeReceiver;
import com.renralin.android.app.broadcast.JPushReceiver;
import com.renralin.android.app.fragment.ExpertGroupFragment;
import com.renralin.android.app.service.MessageService;
import com.renralin.android.app.service.NewMessageService;
import com.renralin.android.app.utils.Caller;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;
import stubs.server.StubServer;

/** The main screen: home tab counts and entries, bottom buttons, side menu, messages, notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Base URL that the tests call directly, so expected values come from the same stub data the
	 * app loads rather than from constants in the test.
	 */
	private static final String MTP = "http://www.server.example:8080/mtp/";

	@Test
	public void homeShowsServerCountsAndOpensEntries() throws Exception {
		TestSupport.signIn("13800000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Expected counts are read from the server, not hard-coded. The five JSON keys below pair
		// by index with the five count view ids.
		JSONObject counts = new JSONObject(Caller.setGet(MTP + "querySystemMessage.htm")).getJSONObject("data");
		String unread = new JSONObject(Caller.setGet(MTP + "getMyNewMessageCount.htm")).getString("data");
		String[] keys = { "newQstnCnt", "newConsultCnt", "newApptCnt", "newInvtMeDocCnt", "newJoinMeCnt" };
		int[] ids = { R.id.new_question_count, R.id.new_consult_count, R.id.new_appointment_count, R.id.invite_count, R.id.apply_count };
		// The condition returns false until every count view and the unread message count match.
		// Because it can be checked again and again, the asynchronous loads have time to land.
		TestSupport.waitFor(() -> {
			for (int i = 0; i < ids.length; i++)
				if (!text(main, ids[i]).equals(counts.getString(keys[i]))) return false;
			return text(main, R.id.message_count).equals(unread);
		});
		// each entry opens its screen
		Object[][] entries = { { R.id.new_question_layout, "QuestionListActivity", null },
				{ R.id.new_consult_layout, "BaseAppointmentActivity", 2 }, { R.id.new_appointment_layout, "BaseAppointmentActivity", 1 },
				{ R.id.invite_layout, "InviteActivity", null }, { R.id.apply_layout, "ApplyActivity", null },
				{ R.id.message_layout, "MyMessageActivity", null }, { R.id.health_care_layout, "TipsListActivity", null },
				{ R.id.medicine_layout, "MedicineListActivity", null } };
		// Each entry holds a view id, the simple class name of the activity it should start, and
		// the expected serviceType extra or null. getNextStartedActivity consumes the intent, so
		// each click is checked against its own start. The leading dot stops a longer class name
		// with the same ending from matching.
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertTrue(started.getComponent().getClassName().endsWith("." + e[1]));
			// The consult and appointment entries both open BaseAppointmentActivity and differ
			// only by serviceType, 2 and 1. A missing extra would read as the default 0 and fail.
			if (e[2] != null) assertEquals(e[2], started.getIntExtra("serviceType", 0));
		}
		// The first child of the disease row and the bean passed in its intent must name the same
		// category.
		ViewGroup diseases = main.findViewById(R.id.disease_layout);
		assertEquals("湿疹", ((TextView) diseases.getChildAt(0)).getText().toString());
		diseases.getChildAt(0).performClick();
		assertEquals("湿疹", ((DiseaseCategoryBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("bean")).name);
		// the expert groups open hosted in their own activity
		main.findViewById(R.id.expert_group_layout).performClick();
		// The expert groups entry is started for real, so the fragment hosted in R.id.content can
		// be checked.
		Activity host = TestSupport.next(main);
		assertEquals(TipsListActivity.class, host.getClass());
		assertTrue(((TipsListActivity) host).getSupportFragmentManager().findFragmentById(R.id.content) instanceof ExpertGroupFragment);
		c.pause().stop().destroy();
	}

	@Test
	public void reLoginStartsTheChatServiceWhichListens() throws Exception {
		TestSupport.signIn("13800000001");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ArrayList<String> started = new ArrayList<>();
		// Started services are drained one intent per check and collected until two are seen.
		// Their order is asserted afterwards: MessageService first, then NewMessageService.
		TestSupport.waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null) started.add(i.getComponent().getClassName());
			return started.size() == 2;
		});
		assertEquals(Arrays.asList(MessageService.class.getName(), NewMessageService.class.getName()), started);
		c.pause().stop().destroy();
		// the chat service asks for the sessions with new messages, then listens on the socket
		String[] line = new String[1];
		// The receiver copies the broadcast's message extra into a one-element array, because the
		// inner class can only capture an effectively final variable.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				line[0] = intent.getStringExtra("message");
			}
		}, new IntentFilter("com.mydermatologist.android.app.activity.ConsultingActivity.message_receiver"));
		// The push is re-sent on every check, so one sent before the service is listening cannot
		// leave the wait stuck.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		JSONObject push = new JSONObject().put("msgId", "m-home").put("sessionId", "603").put("msg", "在吗");
		TestSupport.waitFor(() -> {
			StubServer.get().push("101", com.google.gson.JsonParser.parseString(push.toString()));
			return line[0] != null;
		});
		assertEquals("在吗", new JSONObject(line[0]).getString("msg"));
		// The running flag is static, so it is cleared here rather than left set for later tests.
		// The empty push to the same user follows the flag change.
		MessageService.isRunning = false;
		StubServer.get().push("101", com.google.gson.JsonParser.parseString("{}"));
	}

	@Test
	public void bottomButtonsSwitchTabsAndBackTwiceLeaves() throws Exception {
		TestSupport.signIn("13800000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Buttons and tags pair by index. After clicking buttons[i], only the fragment tagged
		// shown[i] may be visible; the other two must be missing or hidden.
		int[] buttons = { R.id.rb_order, R.id.rb_me, R.id.rb_home };
		String[] shown = { "寻医问药", "专家组", "主页" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			TestSupport.settle();
			for (String tag : shown) {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
				assertEquals(tag.equals(shown[i]), f != null && f.isVisible());
			}
		}
		// The pid is taken first, so ShadowProcess.wasKilled can tell whether a back press ended
		// the process.
		int pid = android.os.Process.myPid();
		// The first back press shows the exit hint. Once the looper advances 3 seconds, the hint's
		// window has passed, so the second press only shows the hint again and the process lives.
		// The third press falls inside the new window and kills it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出皮大夫", ShadowToast.getTextOfLatestToast());
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(ShadowProcess.wasKilled(pid));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(ShadowProcess.wasKilled(pid));
		c.pause().stop().destroy();
	}

	@Test
	public void sideMenuShowsDoctorAndOpensMyCollect() throws Exception {
		TestSupport.signIn("13800000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// The title's left area opens the sliding menu, whose header shows the signed-in doctor's
		// name.
		main.findViewById(R.id.left_title_layout).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("张明", text(main, R.id.user_name));
		int[] rows = { R.id.user_favorite_layout, R.id.user_question_layout, R.id.user_consult_layout,
				R.id.user_appointment_layout, R.id.user_setting_layout };
		String[] screens = { "MyFavoriteActivity", "MyQuestionActivity", "BaseAppointmentActivity", "BaseAppointmentActivity", "MySettingActivity" };
		// Rows and screen names pair by index. Consult and appointment rows both open
		// BaseAppointmentActivity.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
		}
		// The collect row is started for real, because its empty-state text only exists once that
		// activity runs. texts gives the screen's texts in order as one string.
		main.findViewById(R.id.user_collect_layout).performClick();
		Activity collect = TestSupport.next(main);
		assertEquals(MyCollectActivity.class, collect.getClass());
		assertEquals("返回 | 我的收藏 | 您还没有任何收藏", TestSupport.texts(collect));
		// Releasing back while the menu shows closes the menu instead of leaving.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		c.pause().stop().destroy();
	}

	@Test
	public void messagesListDeleteOnLongPressAndTapOpensAppointment() throws Exception {
		TestSupport.signIn("13800000001");
		MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// The pull-to-refresh wrapper holds the real ListView. Position 0 is not a message row, so
		// a position above 0 means the message was found.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mListView)).getRefreshableView();
		TestSupport.waitFor(() -> list.getAdapter() != null && position(list, "804") > 0);
		assertTrue(TestSupport.texts(activity).contains("阿强 的咨询已结束"));
		// listed messages count as read; paging follows the last id
		assertEquals("0", new JSONObject(Caller.setGet(MTP + "getMyNewMessageCount.htm")).getString("data"));
		// Positions 1 and 2 are the first two messages. Asking for one message after first.id must
		// return second.id, which shows that paging continues from the last id.
		MessageBean first = (MessageBean) list.getItemAtPosition(1), second = (MessageBean) list.getItemAtPosition(2);
		assertTrue(Caller.setGet(MTP + "getMessageList.htm?fromId=" + first.id + "&size=1").contains("\"id\":\"" + second.id + "\""));
		// long-press (handled, so no tap follows), confirm: the message is gone here and on the server
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "804"), 0));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Returning true from the long-click listener marks the press as handled. After the
		// positive button, the success toast signals that the delete round trip has finished.
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// -1 means the row left the adapter. The server list and a second delete, answered as not
		// found, show the server dropped it too.
		assertEquals(-1, position(list, "804"));
		assertFalse(Caller.setGet(MTP + "getMessageList.htm?fromId=0&size=20").contains("\"804\""));
		assertTrue(Caller.setGet(MTP + "deleteMessage.htm?msgId=804").contains("消息不存在"));
		// a tap opens the related appointment as its status says (404: a finished appointment)
		list.performItemClick(null, position(list, "803"), 0);
		Activity next = TestSupport.next(activity);
		assertEquals(AppointmentCompletedActivity.class, next.getClass());
		// The bean carried over belongs to the appointment, 404, not to the tapped message 803.
		assertEquals("404", ((AppointmentDetailBean) next.getIntent().getSerializableExtra("bean")).id);
	}

	@Test
	public void noticesFollowTheNetworkAndKeepTheirBeginning() throws Exception {
		// A different account is used here, so the notice data and its preferences file are its
		// own.
		TestSupport.signIn("13800000004");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A connectivity change while the network is up starts NewMessageService. The service is
		// then built from that same intent, so onStartCommand sees the receiver's extras.
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NewMessageService.class.getName(), start.getComponent().getClassName());
		NewMessageService service = Robolectric.buildService(NewMessageService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// The first poll posts one notice under NOTIFICATION_ID, saves the newest message time
		// under time in the push104 preferences, and schedules the next poll with AlarmManager.
		TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getNotification(NewMessageService.NOTIFICATION_ID);
		assertEquals("系统通知：您的执业资料已通过审核", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1700620000000L, app.getSharedPreferences("push104", Context.MODE_PRIVATE).getLong("time", 0));
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// the next poll starts from the saved beginning: nothing new, no notice
		nm.cancelAll();
		service.onStartCommand(start, 0, 2);
		TestSupport.settle();
		assertEquals(0, shadowOf(nm).size());
		// the network goes: the service stops and its alarm is cancelled
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(NewMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void openedPushBringsTheAppToFront() {
		Application app = RuntimeEnvironment.getApplication();
		// Two tasks are set up: another app's task first, then ours. An opened push must then
		// bring MainActivity forward with REORDER_TO_FRONT instead of creating a new task.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo(), ours = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		ours.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other, ours));
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{}");
		new JPushReceiver().onReceive(app, opened);
		Intent front = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// with the app already in front, nothing starts
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(ours));
		// With only our task listed, the receiver starts nothing, so the started-activity queue
		// stays empty.
		new JPushReceiver().onReceive(app, opened);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushedMessageIsPostedAsANotice() {
		Application app = RuntimeEnvironment.getApplication();
		// A custom message is posted as notification 0, with the message text as its ticker.
		new JPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "您有一条新的预约"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您有一条新的预约", shadowOf(manager).getNotification(0).tickerText.toString());
	}

	/**
	 * Reads a TextView's current text by id, for comparing against server values.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list position of the message with this id, or -1. */
	private static int position(ListView list, String id) {
		// Every position is scanned, headers and footers included. The instanceof check skips rows
		// that are not messages, so -1 comes back only when no listed message has the id.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof MessageBean && id.equals(((MessageBean) item).id)) return i;
		}
		return -1;
	}
}

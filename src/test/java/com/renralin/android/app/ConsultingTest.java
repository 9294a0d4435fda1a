/*
 * Robolectric tests of ConsultingActivity, opened through AppointmentsTest's list and tap helpers.
 * Messages are read from the chat list's adapter as NewMessageBean items. The tests cover loaded
 * history, sending text, sending a picture through the gallery, cropper and upload steps, and
 * sending a voice clip recorded by holding a button. They also cover live delivery through
 * MessageService and the server's socket, own voice messages playing one after another, and
 * cleanup when the activity is destroyed. The last test checks that the message receiver stops
 * when the server closes its socket.
 */
package com.renralin.android.app;

import static com.renralin.android.app.AppointmentsTest.list;
import static com.renralin.android.app.AppointmentsTest.tap;
import static com.renralin.android.app.TestSupport.start;
import static com.renralin.android.app.TestSupport.texts;
import static com.renralin.android.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.renralin.android.app.activity.ConsultingActivity;
import com.renralin.android.app.adapter.TalkListAdapter;
import com.renralin.android.app.bean.NewMessageBean;
import com.renralin.android.app.service.MessageService;
import com.renralin.android.app.utils.AudioPlayUtils;
import com.renralin.android.app.utils.Caller;
import com.renralin.android.app.utils.RecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/** Issue 10: chatting in an open consultation (ConsultingActivity). */
@RunWith(RobolectricTestRunner.class)
public class ConsultingTest {

	/**
	 * Reads position count − 2, treating the final position as something other than a message;
	 * with 10 positions it returns position 8, the newest message.
	 */
	static NewMessageBean last(ListView lv) {
		return (NewMessageBean) lv.getAdapter().getItem(lv.getAdapter().getCount() - 2);
	}

	/**
	 * The instanceof check skips positions whose items are not NewMessageBean, so only real
	 * messages are collected, in list order.
	 */
	static List<String> msgs(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof NewMessageBean) out.add(((NewMessageBean) lv.getAdapter().getItem(i)).msg);
		return out;
	}

	@Test
	public void historyTextPictureAndVoice() throws Exception {
		Activity chat = start(tap(list(2), R.id.tab2, "435"));
		ListView lv = DoctorsTest.list(chat);
		waitFor(() -> msgs(lv).contains("医生，脖子上一到晚上就痒。"));
		// The earlier message of the loaded history must appear above the reply to it.
		assertTrue(msgs(lv).indexOf("医生，脖子上一到晚上就痒。") < msgs(lv).indexOf("有没有接触新的衣物或护肤品？"));
		((EditText) chat.findViewById(R.id.message_input)).setText("先停用新护肤品，观察一周。");
		chat.findViewById(R.id.send_btn).performClick();
		// Waits until the newest message carries a msgId from the server before checking its text.
		waitFor(() -> last(lv).msgId != null);
		assertEquals("先停用新护肤品，观察一周。", last(lv).msg);
		// a picture: gallery, cropper, upload, then the message with the uploaded file's URL
		File img = File.createTempFile("chat", ".jpg");
		// A real 320×240 JPEG, so the picture steps have a decodable file to work on.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", img);
		chat.findViewById(R.id.add_btn).performClick();
		// The add dialog's negative button leads to the gallery pick; idling the main looper runs
		// the work the click posted before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		// Results are fed back in order: the gallery result carries the file's URI, then the
		// cropper result carries the same file through its path extra.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		Intent crop = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", img.getPath()));
		// msgType 2 is the picture message; the wait also needs its msgId, so the upload and the
		// send have both come back.
		waitFor(() -> last(lv).msgType == 2 && last(lv).msgId != null);
		// A null convertView makes the adapter build a fresh row whose picture can be clicked.
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv);
		row.findViewById(R.id.listitem_pic_pic).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(img.getPath(), big.getStringExtra("big_pic"));
		start(big);
		// the server keeps the uploaded picture's URL
		String stored = JsonParser.parseString(Caller.setGet(AppointmentsTest.MTP + "chat/myMessage.htm?sessionId=607&fromId=0&size=1"))
				.getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("msg").getAsString();
		assertTrue(stored, JsonParser.parseString(stored).getAsJsonObject().get("path").getAsString().matches("http://.*/files/u\\d+\\.jpg"));
		// voice (the phone has its SD card): hold the speak button, release after two seconds
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.switch_btn).performClick();
		View speak = chat.findViewById(R.id.speak_btn);
		speak.performLongClick();
		// Real time passes while the button is held, so the clip comes out two seconds long, as
		// the length check below expects.
		Thread.sleep(2000);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> last(lv).msgType == 3 && last(lv).msgId != null);
		assertTrue(last(lv).msg, last(lv).msg.contains("\"length\":2"));
	}

	@Test
	public void patientsMessageArrivesLiveThroughTheSocket() throws Exception {
		Activity chat = start(tap(list(2), R.id.tab2, "435"));
		ListView lv = DoctorsTest.list(chat);
		// Starts MessageService, then waits until the server holds an open socket under the
		// doctor's id 101.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		Map<String, List<?>> sockets = ReflectionHelpers.getField(StubServer.get(), "sockets");
		waitFor(() -> sockets.containsKey("101") && !sockets.get("101").isEmpty());
		// the patient (token tk-201) sends; the server pushes it to the doctor's socket, MessageService broadcasts it
		String sent = new String(new URL(AppointmentsTest.MTP + "chat/send.htm?sessionId=607&msgType=1&sendTime=0&token=tk-201&msg="
				+ URLEncoder.encode("停用后好多了，谢谢医生。", "UTF-8")).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(sent, sent.contains("\"resultCode\":\"0000\""));
		waitFor(() -> texts(chat).contains("停用后好多了，谢谢医生。"));
		MessageService.isRunning = false;
		StubServer.get().push("101", JsonParser.parseString("{}"));
		// the patient's avatar opens the patient; a long press copies the text
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv);
		row.findViewById(R.id.listitem_avatar).performClick();
		assertEquals("201", shadowOf(chat).getNextStartedActivity().getStringExtra("userId"));
		row.findViewById(R.id.listitem_text_msg).performLongClick();
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
	}

	/** Adds the doctor's own voice message of one second; a playable one can be loaded from its URL or from the cache. */
	static String voice(TalkListAdapter adapter, String id, boolean playable) {
		// The message belongs to user 101, the signed-in doctor, so the adapter treats it as one
		// of the doctor's own.
		NewMessageBean m = new NewMessageBean();
		m.msgId = id;
		m.userId = "101";
		m.msgType = 3;
		String path = "http://www.app.example:8080/files/" + id + ".aac";
		m.msg = "{\"path\":\"" + path + "\",\"length\":1}";
		adapter.getList().add(m);
		adapter.notifyDataSetChanged();
		if (playable) {
			// ShadowMediaPlayer can load only data sources given a MediaInfo here (duration 1000
			// ms, no preparation delay), so unregistered ones fail. Both the URL and the cache
			// file, named by the URL's hashCode under the sound folder, are registered. A clip
			// that is not playable therefore fails however it is loaded.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MyApplication.getSoundSourcePath(), String.valueOf(path.hashCode())).getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		return path;
	}

	static void tapVoice(ListView lv, TalkListAdapter adapter, int index) {
		// Builds a fresh row for the position and taps its sound background, which starts
		// playback.
		adapter.getView(index, null, lv).findViewById(R.id.listitem_sound_bg).performClick();
	}

	static TalkListAdapter adapter(ListView lv) {
		// The list's adapter wraps TalkListAdapter in a HeaderViewListAdapter; unwrapping reaches
		// the list that voice() appends to.
		return (TalkListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void ownVoiceMessagesPlayOnUntilOneCannotBeLoaded() throws Exception {
		Activity chat = start(tap(list(2), R.id.tab2, "435"));
		ListView lv = DoctorsTest.list(chat);
		waitFor(() -> msgs(lv).contains("医生，脖子上一到晚上就痒。"));
		TalkListAdapter adapter = adapter(lv);
		// The count before appending is the position of the first added voice message.
		int first = adapter.getCount();
		String one = voice(adapter, "v1", true), two = voice(adapter, "v2", true);
		voice(adapter, "v3", false);
		AudioPlayUtils player = adapter.utils.audioPlayUtils;
		tapVoice(lv, adapter, first);
		assertEquals(one, player.currentPath);
		// 1500 ms covers the first clip's 1000 ms, so its completion has moved playback on to the
		// second clip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// the next own voice message follows
		assertEquals(two, player.currentPath);
		assertTrue(player.isRunning);
		// the third cannot be loaded: playing ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(player.isRunning);
	}

	@Test
	public void leavingTheChatStopsPlayingAndRecording() throws Exception {
		Intent open = tap(list(2), R.id.tab2, "435");
		// The controller is kept so the activity's destruction can be driven directly.
		ActivityController<ConsultingActivity> playing = Robolectric.buildActivity(ConsultingActivity.class, open).setup();
		ListView lv = DoctorsTest.list(playing.get());
		waitFor(() -> msgs(lv).contains("医生，脖子上一到晚上就痒。"));
		TalkListAdapter adapter = adapter(lv);
		int index = adapter.getCount();
		voice(adapter, "v4", true);
		tapVoice(lv, adapter, index);
		AudioPlayUtils player = adapter.utils.audioPlayUtils;
		assertTrue(player.isRunning);
		// Destroying the activity stops playback and releases the player, leaving mediaPlayer
		// null.
		playing.destroy();
		assertFalse(player.isRunning);
		assertNull(player.mediaPlayer);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A second activity from the same intent, with storage mounted, because recording needs
		// it.
		ActivityController<ConsultingActivity> recording = Robolectric.buildActivity(ConsultingActivity.class, open).setup();
		recording.get().findViewById(R.id.switch_btn).performClick();
		recording.get().findViewById(R.id.speak_btn).performLongClick();
		// The recorder is held in a private field, read here by reflection.
		RecordManager record = ReflectionHelpers.getField(recording.get(), "record");
		assertTrue(record.isRecording);
		recording.destroy();
		assertFalse(record.isRecording);
	}

	@Test
	public void theReceiverEndsWhenTheServerClosesTheChatSocket() throws Exception {
		TestSupport.signIn("13800000001");
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		Map<String, List<Writer>> sockets = ReflectionHelpers.getField(StubServer.get(), "sockets");
		waitFor(() -> sockets.containsKey("101") && !sockets.get("101").isEmpty());
		// the server ends the doctor's chat connection
		sockets.get("101").get(0).close();
		waitFor(() -> !MessageService.isRunning);
	}
}

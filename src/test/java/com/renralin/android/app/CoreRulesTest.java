/*
 * Robolectric tests that call the app's helpers directly, without screens. They check the input
 * checks and number parsers in Utils and how ArrayListAdapter owns its list and notifies
 * observers. They also check PingYinUtil's initials and sort keys and that MyApplication keeps the
 * signed-in doctor across a simulated process restart. Finally they check that Caller.setPost
 * reads a gzip reply from a local HttpServer and that the MultiPartPostUtils upload helpers report
 * failures without leaving an upload flagged as running.
 */
package com.renralin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.renralin.android.app.adapter.ArrayListAdapter;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.Caller;
import com.renralin.android.app.utils.MultiPartPostUtils;
import com.renralin.android.app.utils.PingYinUtil;
import com.renralin.android.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Rules the screens rest on: the input checks and parsers, the adapters' list handling, pinyin
 * order, the signed-in doctor surviving a restart, and the network helpers' replies and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void checksAndParsers() {
		assertTrue(Utils.isMobileNum("13800000001"));
		// A leading 2 or only ten digits fails the mobile check, and null gives false rather than
		// an exception.
		assertFalse(Utils.isMobileNum("23800000001"));
		assertFalse(Utils.isMobileNum("1380000000"));
		assertFalse(Utils.isMobileNum(null));
		assertTrue(Utils.isEmail("doctor@clinic.example"));
		assertFalse(Utils.isEmail("doctor@clinic"));
		assertEquals(12.5, Utils.parseDouble("12.5"), 0);
		assertEquals(-1, Utils.parseDouble("-1"), 0);
		// Null and non-numeric text parse to 0 instead of throwing; the same holds for parseInt
		// below.
		assertEquals(0, Utils.parseDouble(null), 0);
		assertEquals(0, Utils.parseDouble("免费"), 0);
		assertEquals(5, Utils.parseInt("5"));
		assertEquals(0, Utils.parseInt(null));
		assertEquals(0, Utils.parseInt("x"));
	}

	@Test
	public void adapterKeepsTheCallersListAndNotifies() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ArrayListAdapter<String> adapter = new ArrayListAdapter<String>(activity) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are never rendered in this test, so getView can return null.
				return null;
			}
		};
		// A one-element array lets the anonymous observer increment a counter the test can read.
		final int[] notified = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notified[0]++;
			}
		});
		assertEquals(0, adapter.getCount());
		adapter.addList(new ArrayList<String>(Arrays.asList("a")));
		assertEquals(1, adapter.getCount());
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("x", "y"));
		// setList keeps the caller's instance, so the later add of "z" shows in getCount with no
		// call to the adapter.
		adapter.setList(list);
		assertSame(list, adapter.getList());
		list.add("z");
		assertEquals(3, adapter.getCount());
		adapter.addList(new ArrayList<String>(Arrays.asList("w")));
		assertEquals("w", adapter.getItem(3));
		// Three notifications: addList, setList and addList each notify once; the direct list.add
		// does not.
		assertEquals(3, notified[0]);
		// A null list counts as empty rather than failing.
		adapter.setList(null);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void pinyinInitialsAndOrder() {
		assertEquals("py", PingYinUtil.converterToFirstSpell("皮炎"));
		// Full pinyin is lowercase with no separators, and non-Chinese characters pass through
		// unchanged.
		assertEquals("piyanA1", PingYinUtil.getPingYin("皮炎A1"));
		List<String> names = new ArrayList<String>(Arrays.asList("止痒膏", "阿莫西林", "皮炎平"));
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Comparing full pinyin strings orders the names by their readings: amo… before
				// piyan… before zhiyang….
				return PingYinUtil.getPingYin(a).compareTo(PingYinUtil.getPingYin(b));
			}
		});
		assertEquals(Arrays.asList("阿莫西林", "皮炎平", "止痒膏"), names);
	}

	@Test
	public void signedInDoctorSurvivesRestartUntilSignOut() {
		UserInfoBean user = new UserInfoBean();
		user.id = "d1";
		user.token = "t1";
		MyApplication.setUserInfo(user);
		restart();
		assertEquals("t1", MyApplication.getUserInfo().token);
		assertEquals("d1", MyApplication.getCurrentUserId());
		// Setting null is the sign-out; after a restart, nothing is stored and the current user id
		// no longer holds a value.
		MyApplication.setUserInfo(null);
		restart();
		assertNull(MyApplication.getUserInfo());
		assertEquals("", MyApplication.getCurrentUserId());
	}

	/** A new process: nothing in memory, a new application created over the same storage. */
	private static MyApplication restart() {
		// Clears the in-memory user, so anything read after the restart must come from storage.
		ReflectionHelpers.setStaticField(MyApplication.class, "userInfo", null);
		MyApplication app = new MyApplication();
		// Calls Application's hidden attach with the test application's base context, so the new
		// instance shares its storage before onCreate runs.
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
		return app;
	}

	@Test
	public void postReadsACompressedReply() throws Exception {
		String reply = "{\"resultCode\":\"0000\"}";
		// Port 0 lets the system pick a free port; the host comes from the stubs.addr property,
		// defaulting to 127.0.0.1.
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.addr", "127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Closing the GZIP stream writes its trailer before the size is read for the header.
			try (GZIPOutputStream zip = new GZIPOutputStream(body)) {
				zip.write(reply.getBytes("UTF-8"));
			}
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			// The declared length is that of the compressed bytes.
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://" + System.getProperty("stubs.addr", "127.0.0.1") + ":" + server.getAddress().getPort() + "/";
			// The reply comes back inflated with a trailing newline added.
			assertEquals(reply + "\n", Caller.setPost(url, new HashMap<String, String>()));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}

	/** What the multipart helpers did not send is reported, and leaves no upload running. */
	@Test
	public void multipartHelpersReportWhatTheyDoNotSend() {
		boolean[] failed = new boolean[1];
		boolean[] uploading = new boolean[1];
		MultiPartPostUtils.Callback callback = new MultiPartPostUtils.Callback() {
			public boolean checkCount(long size) { return true; }
			public void updateState(boolean up, long total, long current) { uploading[0] = up; }
			public void onSuccess(String urlStr, String result) {}
			public void onFailure(String urlStr) { failed[0] = true; }
		};
		Map<String, String> params = new HashMap<String, String>();
		// A parameter with a null value is part of what the helpers must cope with.
		params.put("ownerId", null);
		// The file does not exist, so the callback gets onFailure and the isUploading flag is left
		// cleared.
		MultiPartPostUtils.fileUpload(RuntimeEnvironment.getApplication(), "http://www.dermapp.example:8080/mtp/upload.htm", params, "/no/such/picture.jpg", callback);
		assertTrue(failed[0]);
		assertFalse(MultiPartPostUtils.isUploading);
		// With no file given, the last state reported is not uploading, and the flag stays
		// cleared.
		MultiPartPostUtils.multiPartPost(RuntimeEnvironment.getApplication(), "http://www.dermapp.example:8080/mtp/upload.htm", params, null, callback);
		assertFalse(uploading[0]);
		assertFalse(MultiPartPostUtils.isUploading);
	}
}

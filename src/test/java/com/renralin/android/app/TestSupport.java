/*
 * Helpers for running real screens against StubServer. signIn stores a logged-in user in
 * MyApplication, so a test can open a doctor's screen directly. Network replies arrive on other
 * threads and post back to the paused main looper. For that reason waitFor and settle alternate
 * real sleeps with idling the looper, and start uses settle, so an activity handed to a test has
 * already drawn what its first requests brought.
 */
package com.renralin.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.Caller;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** What the tests share: the server stand-in, a signed-in doctor, waiting for network work, reading a screen. */
public class TestSupport {

	/** Starts the server stand-in and signs the given seed user in, as LoginActivity stores a login. */
	public static UserInfoBean signIn(String mobile) {
		StubServer.ensureStarted();
		String content = Caller.setGet("http://www.skinclinic.example:8080/api/rest/v1/login?userName=" + mobile
				+ "&password=123456&userType=2");
		// The reply carries the user under data, with the token, diseases and certification photos
		// beside it. They are copied onto the bean before it is stored. The reply's code is never
		// checked here.
		ResponseBean.UserLoginResponse response = new Gson().fromJson(content, ResponseBean.UserLoginResponse.class);
		UserInfoBean user = response.data;
		user.token = response.token;
		user.diseases = response.diseases;
		user.certPhotos = response.certPhotos;
		user.password = "123456";
		MyApplication.setUserInfo(user);
		return user;
	}

	/** Runs the main looper and waits (up to 10 s) until the condition holds: network calls answer on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle and before each sleep. A condition that is
		// already true returns after one 100 ms idle, and one that stays false throws after 100
		// rounds.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets running network work finish and runs what it posts. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** A pull that the user lets go of: the list shows its indicator and calls its listener, as PullToRefreshBase does on release. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshListView list, boolean fromEnd) throws Exception {
		list.setRefreshing(false);
		// The listener field is private, so it is read by reflection. If the library's field name
		// differs, getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
		if (fromEnd) l.onPullUpToRefresh(list);
		else l.onPullDownToRefresh(list);
	}

	/** Waits for the activity that the given one starts, then creates it as the host would. */
	public static Activity next(Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent from Robolectric's queue. A later next on the
		// same activity therefore waits for a later start.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(intent[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The target class comes from the intent's explicit component. An implicit intent has a
		// null component, so this line throws NullPointerException.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The texts a user sees on the activity's screen. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped along with all its children, including INVISIBLE
		// views that still take up space.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				// Pieces are joined with " | ", so a title "A" and a hint "B" give "A | B".
				// Callers match with contains, so a phrase split across two views is not found.
				sb.append(sb.length() > 0 ? " | " : "").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}

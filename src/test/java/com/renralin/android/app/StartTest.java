package com.renralin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.android.app.activity.LoginActivity;
import com.renralin.android.app.activity.MainActivity;
import com.renralin.android.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.StubServer;

/**
 * The app's start (the README's start command runs this class): the server stand-in, then
 * WelcomeActivity as the launcher starts it, printing what each screen reached shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesLoginThenMainAfterSignIn() throws Exception {
		StubServer.ensureStarted();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(welcome);
		Activity login = next(welcome);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.mobile_input)).setText(System.getProperty("start.user", "13800000001"));
		((EditText) login.findViewById(R.id.password_input)).setText(System.getProperty("start.password", "123456"));
		login.findViewById(R.id.login_btn).performClick();
		Activity main = next(login);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(texts(main).length() > 0);
	}

	/** Waits for the activity that the given one starts (network work included), creates it as the host would and prints it. */
	static Activity next(Activity from) throws Exception {
		Intent intent = null;
		for (int i = 0; i < 100 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			intent = shadowOf(from).getNextStartedActivity();
			if (intent == null) {
				Thread.sleep(100);
			}
		}
		Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(activity);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> intentClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
	}

	/** The texts a user sees on the activity's screen. */
	static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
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

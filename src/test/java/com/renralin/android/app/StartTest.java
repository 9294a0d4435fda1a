/*
 * Runs the app's launch end to end under Robolectric. StubServer is started before WelcomeActivity
 * is built, because the screens reach it over the network. Each later screen is created from the
 * intent the previous one started, through TestSupport.next. Credentials come from the start.user
 * and start.password system properties when set, and otherwise from fixed values, so another
 * account can be tried without editing the test.
 */
package com.renralin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.renralin.android.app.activity.LoginActivity;
import com.renralin.android.app.activity.MainActivity;
import com.renralin.android.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		Activity login = TestSupport.next(welcome);
		print(login);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.mobile_input)).setText(System.getProperty("start.user", "13800000001"));
		((EditText) login.findViewById(R.id.password_input)).setText(System.getProperty("start.password", "123456"));
		login.findViewById(R.id.login_btn).performClick();
		Activity main = TestSupport.next(login);
		print(main);
		assertEquals(MainActivity.class, main.getClass());
		// TestSupport.texts reads only visible TextViews, so this passes only once the main screen
		// actually shows that label.
		assertTrue(TestSupport.texts(main).contains("新问题"));
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestSupport.texts(activity));
	}
}

/*
 * Drives the Me tab of MainActivity under Robolectric. Each test signs in through meTab and then
 * works one job: the notification toggle, the settings screen with its about page and sign-out,
 * the update offer, the doctor's QR code or the share panel. Results are read from app-wide state
 * (PDFConfig and MyApplication's stored user), from Robolectric's dialog and started-activity
 * shadows, and from a file on disk. Background work is awaited with TestSupport.waitFor, so each
 * test depends on the order of its clicks.
 */
package com.renralin.android.app;

import static com.renralin.android.app.TestSupport.next;
import static com.renralin.android.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renralin.android.app.activity.LoginActivity;
import com.renralin.android.app.activity.MainActivity;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.PDFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The Me tab's account jobs: settings and sign-out, the app update, the QR code, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountMeTest {

	/**
	 * Signs in, builds MainActivity through its whole lifecycle and taps the Me button. settle
	 * lets queued work run so the tab's views are filled before a test reads them.
	 */
	private static Activity meTab() throws Exception {
		TestSupport.signIn("13800000001");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_me).performClick();
		TestSupport.settle();
		return main;
	}

	@Test
	public void notificationSwitchAboutAndSignOut() throws Exception {
		Activity main = meTab();
		ToggleButton notify = main.findViewById(R.id.tb_notify);
		// The first click turns the stored flag off and the second turns it back on, so both
		// directions are checked and the setting ends as it began.
		notify.performClick();
		assertFalse(PDFConfig.getInstance().isOpenNotify());
		notify.performClick();
		assertTrue(PDFConfig.getInstance().isOpenNotify());
		main.findViewById(R.id.my_setting_layout).performClick();
		Activity setting = next(main);
		setting.findViewById(R.id.user_about_layout).performClick();
		// next returns the activity the settings screen started, and that about page's text must
		// include the version line.
		assertTrue(TestSupport.texts(next(setting)).contains("版本 1.0"));
		// Quitting clears the stored user and finishes settings. The login screen's intent is read
		// from main, not from setting.
		setting.findViewById(R.id.quit_btn).performClick();
		assertNull(MyApplication.getUserInfo());
		assertTrue(setting.isFinishing());
		assertEquals(LoginActivity.class, next(main).getClass());
	}

	@Test
	public void updateOfferedForAnotherVersionButOnlyASignedPackageInstalls() throws Exception {
		meTab();
		// With the real version installed, the first MainActivity must raise no dialog. This is
		// the baseline before the version is changed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PackageInfo installed = MyApplication.getInstance().getPackageManager().getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
		// Reinstalling the package with a different versionName makes the next MainActivity see an
		// older version, so it offers the update.
		installed.versionName = "0.9";
		shadowOf(MyApplication.getInstance().getPackageManager()).installPackage(installed);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("稍后升级", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download runs off the main thread and its progress dialog closes when it ends. At
		// that point progress must read 100 and the downloaded file must be non-empty.
		waitFor(() -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertTrue(new File(Constants.DOWNLOAD_APK).length() > 0);
		// Drains every activity main started. None may carry ACTION_VIEW, so the downloaded
		// package is not opened for install.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
		}
	}

	@Test
	public void myQrCodeCarriesTheDoctorsId() throws Exception {
		Activity main = meTab();
		main.findViewById(R.id.doctor_qr_code).performClick();
		// The QR screen's ImageView must hold a BitmapDrawable. Its pixels are copied row by row
		// (stride = width) into the int array zxing reads.
		Bitmap code = ((BitmapDrawable) ((ImageView) next(main).findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		// HybridBinarizer turns luminance into black and white. The decoded text must be the
		// signed-in doctor's id, 101 for the number meTab uses.
		assertEquals("101", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void sharePanelOffersTheTextAndLink() throws Exception {
		meTab().findViewById(R.id.user_share_layout).performClick();
		// The share panel is an AlertDialog whose message must hold both the slogan and the
		// download link.
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown.contains("汇聚全国皮科大咖"));
		assertTrue(shown.contains("http://a.app.qq.com/o/simple.jsp?pkgname=com.renralin.android.app"));
	}
}

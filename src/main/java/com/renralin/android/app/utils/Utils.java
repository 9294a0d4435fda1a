package com.renralin.android.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Static helpers with no fields, so nothing is kept between calls. The dialog, image and file
 * helpers work on the Context or Activity they are given; showToast always uses the application
 * instance.
 */
public class Utils {

	public static void showToast(String msg) {
		// Uses the application context, so it still works after the calling activity is gone.
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static Dialog showBaseDialog(Context context, String title, String msg, View view,
			String b1, DialogInterface.OnClickListener l1, String b2, DialogInterface.OnClickListener l2) {
		// Same as the full overload, without a neutral button.
		return showBaseDialog(context, title, msg, view, b1, l1, b2, l2, null, null);
	}

	/**
	 * b1, b2 and b3 are the positive, negative and neutral buttons. A null text leaves the button
	 * out; a null listener only closes the dialog. The dialog is returned already shown.
	 */
	public static Dialog showBaseDialog(Context context, String title, String msg, View view,
			String b1, DialogInterface.OnClickListener l1, String b2, DialogInterface.OnClickListener l2,
			String b3, DialogInterface.OnClickListener l3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view);
		if (b1 != null) {
			builder.setPositiveButton(b1, l1);
		}
		if (b2 != null) {
			builder.setNegativeButton(b2, l2);
		}
		if (b3 != null) {
			builder.setNeutralButton(b3, l3);
		}
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 6dp at density 2.75 is 16.5,
		// which becomes 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// Uses the same rounding with scaledDensity, so text sizes follow the user's font scale.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static DisplayImageOptions getDefaultOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static DisplayImageOptions getDefaultOptionsWithAvatar() {
		// The default avatar is shown while loading, for an empty URI and on failure, so the view
		// does not stay blank.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * A new jpg file in the temp picture directory, for the camera to write into.
	 */
	public static Uri getOutputImageFileUri(Context context) {
		return Uri.fromFile(new File(getTempDirectoryPath(context), "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	public static String getTempDirectoryPath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// internal files directory is used instead.
		File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, "temp");
		// Creates the directory on every call; the result is not checked.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getRealPathFromURI(Activity activity, Uri uri) {
		Cursor cursor = null;
		try {
			// Asks the content resolver for the DATA column; no row, a null value or any exception
			// ends in uri.getPath().
			cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (path != null) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	/**
	 * Decodes the file scaled down by powers of two while it stays at least width x height.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			// Doubles sample while the halved size still covers the target. A 4000x3000 file for
			// 900x700 goes to 2, then 4, and stops before 8 (500x375), so it decodes at about
			// 1000x750. Zero or negative targets decode at full size.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void loadImg(Activity activity, ImageView imageView, String assetName) {
		try {
			InputStream is = activity.getAssets().open(assetName);
			// Any failure is only logged, and the ImageView keeps its previous image.
			imageView.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isMobileNum(String mobile) {
		// The whole string must be a 1 followed by exactly 10 more digits.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}

	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when the service or an active network is missing.
		return info != null && info.isConnected();
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static double parseDouble(String text) {
		try {
			// Null, blank or malformed text gives 0, the same result as a real zero.
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Voice bubble width: 60dp plus 5dp a second, at most 200dp.
	 */
	public static void setWidth(String seconds, View view, Context context) {
		// e.g. 10 seconds gives 110dp, while 28 seconds or more is capped at 200dp; text that is
		// not a number counts as 0 and gives 60dp.
		int width = Math.min(dip2px(context, 60 + 5 * parseInt(seconds)), dip2px(context, 200));
		// The view must already have layout params, or this throws.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}
}

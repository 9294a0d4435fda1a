/*
 * Downloads a user icon on a background thread into the app's icon folder, then, on the UI thread,
 * decodes the saved file and stores the bitmap in ImageCache under the given key.
 */
package com.renralin.android.app.qinjia.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.utils.MyHttpUtil;

import java.io.File;

/**
 * 下载用户头像
 */
public class UserIconAsyncTask extends AsyncTask<Void, Integer, String> {

	private String url;
	private String key;
	private File file;
	
	public UserIconAsyncTask(String url, String key) {
		this.url = url;
		this.key = key;
		this.file = new File(MyApplication.getIconSourcePath(), url.substring(url.lastIndexOf("/")));
	}

	@Override
	protected String doInBackground(Void... params) {
		MyHttpUtil.download(url, file.getAbsolutePath());
		// The path is returned whatever the download did, and onPostExecute decodes that path.
		return file.getAbsolutePath();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		ImageCache imageCache = ImageCache.getInstance();
		Bitmap bitmap = BitmapUtil.getBitmap(result);
		imageCache.put(key, bitmap);
	}

}

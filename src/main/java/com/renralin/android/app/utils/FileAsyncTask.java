/*
 * Downloads a file over HTTP on a background thread, shows progress in a horizontal dialog and
 * installs the result as an APK. onPreExecute shows the dialog, and doInBackground fetches the
 * entity and writes it through FileUtil. While writing, the callback turns bytes written into a
 * percentage for onProgressUpdate. Errors are posted to mHandler, which shows a toast and tears
 * the dialog down through onCancelled. onPostExecute installs only when the dialog still exists,
 * shows 100, and the archive matches this app's package name and signatures.
 */
package com.renralin.android.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;

public class FileAsyncTask extends AsyncTask<Void, Integer, Void>{
	private File file;
	private Context mContext;
	private ProgressDialog dialog;
	private ProgressCallback callback;
	private String url = null;
	/**
	 * Content length of the current response; zero stops percentage reporting.
	 */
	private long length;
	private static final int HTTP_TIME_OUT = 10;
	private static final int FILE_GET_ERROR = 11;
	
	/**
	 * Bound to the main looper, so the toast and the dialog teardown in onCancelled run on the UI
	 * thread even though messages come from doInBackground. Codes 10 and 11 match what HttpUtils
	 * sends.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_TIME_OUT:
				Toast.makeText(mContext, "网络连接超时,请重试", Toast.LENGTH_SHORT).show();
				FileAsyncTask.this.onCancelled();
				break;
			case FILE_GET_ERROR:
				Toast.makeText(mContext, "网络请求失败,请重试", Toast.LENGTH_SHORT).show();
                FileAsyncTask.this.onCancelled();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	interface ProgressCallback{

		void updateProgress(long written);
	}
	
	public FileAsyncTask(Context context, String url, String file) {
		mContext = context;
		this.url = url;
		this.file = new File(file);
		callback = new ProgressCallback() {
			@Override
			public void updateProgress(long written) {
				// Guards against division by zero; for example, 512000 of 2048000 bytes written
				// publishes 25.
				if (FileAsyncTask.this.length > 0){
					publishProgress((int) ((written * 100) / FileAsyncTask.this.length));
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		initView();
		super.onPreExecute();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		dialog=new ProgressDialog(mContext);
        dialog.setTitle("安装包下载");// 设置标题

		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 模式
		dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		downloadAndWriteFile();
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Void result) {
		// the dialog is already gone if the download failed
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
		// A progress of 100 means the written bytes reached the content length; a download cut
		// short stays below 100 and is not installed.
		if (dialog.getProgress() == 100 && isSignedLikeThisApp()) {
			Utils.installApk(mContext, file);
		}
	}

	private boolean isSignedLikeThisApp() {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An archive that cannot be read or that carries no signatures is never installed.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature arrays must match the installed app.
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 第一个泛型是异步线程执行时的参数类型
	// 第二个泛型是异步线程执行中渲染进度条的进度类型
	// 第三个泛型异步线程执行完后返回的类型
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		dialog.setProgress(values[0]);
	};
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCancelled() {
        // Zeroing length makes the callback stop publishing further percentages.
        length = 0;
		dialog.dismiss();
		// A null dialog tells onPostExecute that the download failed.
		dialog = null;
		super.onCancelled();
	}

	private void downloadAndWriteFile() {
		HttpEntity httpEntity = null;
		InputStream is = null;
		httpEntity = HttpUtils.getHttpEntity(mHandler, url);
		if (httpEntity != null) {
			try {
				is = httpEntity.getContent();
                length = httpEntity.getContentLength();
                // An unknown (negative) or zero length counts as failure: the stream is closed and
                // the error code is posted.
                if (length > 0 &&  is != null) {
                	FileUtil.write2SDFromInput(file, is, callback);
				}else {
					if (is != null)
						is.close();
					mHandler.sendEmptyMessage(FILE_GET_ERROR);
				}
			} catch (IllegalStateException e) {
				// I/O errors are only logged; the dialog stays open until onPostExecute dismisses
				// it, and with progress below 100 nothing is installed.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			mHandler.sendEmptyMessage(FILE_GET_ERROR);
		}
	}

}

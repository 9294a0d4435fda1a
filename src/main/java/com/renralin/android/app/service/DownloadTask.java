/*
 * Runnable that downloads a remote file into a folder and then calls an optional callback. The
 * local file is named by the decimal hashCode of the URL, so equal URLs always map to the same
 * file. Names that do not start with "http" are skipped without downloading. Exceptions are
 * printed, and in that case the callback is not called.
 */
package com.renralin.android.app.service;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.utils.DownloadFileUtil;

import java.io.File;

public class DownloadTask implements Runnable {

	public String name;
	public OnFinishCallback onFinishCallback;
	/**
	 * Read when the task is built; being public, it can be changed before run.
	 */
	public String filePath = MyApplication.getSoundSourcePath();
	
	public DownloadTask(String name) {
		this.name = name;
	}
	
	public DownloadTask(String name, OnFinishCallback onFinishCallback) {
		this.name = name;
		this.onFinishCallback = onFinishCallback;
	}
	
	@Override
	public void run() {
		try {
			if(name.startsWith("http")) {
				// The name can be negative, e.g. "-12345", because String.hashCode can be
				// negative.
				File file = new File(filePath, String.valueOf(name.hashCode()));
				DownloadFileUtil.downloadFile(name, file);
				// Reached only when downloadFile returned without throwing.
				if(onFinishCallback != null)
					onFinishCallback.onFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Printed in every case, including skipped names and failures.
		System.out.println(name + " executed OK!");
	}

	public String getFileId() {
		return name;
	}
	
	public interface OnFinishCallback {
		void onFinish();
	}

}

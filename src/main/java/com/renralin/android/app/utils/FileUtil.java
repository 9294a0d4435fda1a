/*
 * java.io helpers for storage paths; only write2SDFromInput copies data, and it closes both
 * streams itself.
 */
package com.renralin.android.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static File createSDDir(String dirPath) {
		File dir = new File(dirPath);
		// The mkdirs result is ignored, so the returned directory may not exist.
		dir.mkdirs();
		return dir;
	}

	public static File createSDFile(String filePath) throws IOException {
		File file = new File(filePath);
		// An existing file is kept as it is; the false result that createNewFile then returns is
		// ignored.
		file.createNewFile();
		return file;
	}

	/**
	 * Copies the stream into the file, reporting the bytes written so far after each block.
	 */
	public static File write2SDFromInput(File file, InputStream input, FileAsyncTask.ProgressCallback callback) throws IOException {
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			long written = 0;
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
				written += n;
				// The count is cumulative: a 10000-byte stream read in full 4096-byte blocks
				// reports 4096, 8192 and 10000.
				if (callback != null) {
					callback.updateProgress(written);
				}
			}
			output.flush();
		} finally {
			output.close();
			input.close();
		}
		return file;
	}
}

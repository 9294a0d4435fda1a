/*
 * Streams a URL into a dest.tmp file beside the target, 8 KB at a time, and renames it onto dest
 * when complete; it waits up to 10 s to connect and 30 s per read.
 */
package com.renralin.android.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileUtil {

	/**
	 * Blocking. The file appears under its name only once it is complete.
	 */
	public static void downloadFile(String url, File dest) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		File tmp = new File(dest.getPath() + ".tmp");
		try {
			// Any status other than 200 throws before the temporary file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
				is.close();
			}
			// renameTo signals failure only by returning false, so that result is turned into an
			// exception here.
			if (!tmp.renameTo(dest)) {
				throw new IOException("cannot write " + dest);
			}
		} finally {
			// After a successful rename no .tmp file remains, so this only removes a partial or
			// unrenamed copy.
			tmp.delete();
			conn.disconnect();
		}
	}
}

// Stands in for AndBase (com.ab) AbHttpUtil: a real GET (HttpURLConnection) off the main thread; on a 2xx answer
// onSuccess(status, body), then always onFinish(), both on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbHttpUtil {

	public static AbHttpUtil getInstance(Context context) {
		return new AbHttpUtil();
	}

	public void get(final String url, final AbStringHttpResponseListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int code = conn.getResponseCode();
				if (code < 300) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					String content = body.toString("UTF-8");
					main.post(() -> listener.onSuccess(code, content));
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			main.post(listener::onFinish);
		}).start();
	}
}

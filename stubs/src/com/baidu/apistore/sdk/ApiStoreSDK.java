// Stands in for the Baidu ApiStore SDK (com.baidu.apistore.sdk) ApiStoreSDK: a real request of url with the parameters
// as query string and the key as "apikey" header, off the main thread; onSuccess (2xx) or onError, then onComplete,
// on the main thread. Values are percent-encoded byte for byte (ISO-8859-1), the form callers prepare Chinese text in.
package com.baidu.apistore.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.apistore.sdk.network.Parameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ApiStoreSDK {
	private static String apiKey;

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void execute(final String url, final String method, Parameters parameters, final ApiCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "ISO-8859-1"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "ISO-8859-1"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url
						: url + (url.contains("?") ? "&" : "?") + query).openConnection();
				conn.setRequestMethod(method);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (apiKey != null) {
					conn.setRequestProperty("apikey", apiKey);
				}
				int status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; in != null && (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				conn.disconnect();
				String content = body.toString("UTF-8");
				if (status < 300) {
					main.post(() -> callBack.onSuccess(status, content));
				} else {
					main.post(() -> callBack.onError(status, content, null));
				}
			} catch (Exception e) {
				main.post(() -> callBack.onError(-1, null, e));
			}
			main.post(callBack::onComplete);
		}).start();
	}
}

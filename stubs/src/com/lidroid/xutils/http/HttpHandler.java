// Stands in for xUtils 2 (com.lidroid.xutils) HttpHandler: runs one request of HttpUtils (HttpURLConnection) off the
// main thread and reports to the RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpEntity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;

	/** target null: the result is the body as a String; otherwise the body is saved to target and the result is the File. */
	public HttpHandler(String method, String url, RequestParams params, int timeout, RequestCallBack<T> callBack,
			File target, boolean autoResume, boolean autoRename) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.callBack = callBack;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		main.post(callBack::onStart);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			HttpEntity entity = null;
			if (params != null) {
				for (String[] header : params.headers) {
					conn.addRequestProperty(header[0], header[1]);
				}
				entity = params.getEntity();
			}
			long start = target != null && autoResume ? target.length() : 0;
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			if (entity != null) {
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				long total = entity.getContentLength();
				if (total >= 0) {
					conn.setFixedLengthStreamingMode(total);
				}
				OutputStream out = new BufferedOutputStream(new Progress(conn.getOutputStream(), total, 0, true));
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				String reason = conn.getResponseMessage();
				main.post(() -> callBack.onFailure(new HttpException(code + " " + reason, null), reason));
				return;
			}
			if (code != 206) {
				start = 0;
			}
			OutputStream sink;
			if (target == null) {
				sink = new ByteArrayOutputStream();
			} else {
				if (target.getParentFile() != null) {
					target.getParentFile().mkdirs();
				}
				sink = new FileOutputStream(target, start > 0);
			}
			long length = conn.getContentLengthLong();
			OutputStream out = new Progress(sink, length < 0 ? -1 : start + length, start, false);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			Object result;
			if (target == null) {
				result = new String(((ByteArrayOutputStream) sink).toByteArray(), "UTF-8");
			} else {
				File file = target;
				String disposition = conn.getHeaderField("Content-Disposition");
				Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition == null ? "" : disposition);
				if (autoRename && m.find()) {
					File renamed = new File(target.getParentFile(), new File(m.group(1).trim()).getName());
					if (target.renameTo(renamed)) {
						file = renamed;
					}
				}
				result = file;
			}
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
			main.post(() -> callBack.onSuccess(info));
		} catch (IOException e) {
			main.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Counts the bytes written and reports them to onLoading on the main thread. */
	private class Progress extends FilterOutputStream {
		private final long total;
		private long current;
		private final boolean uploading;

		Progress(OutputStream out, long total, long current, boolean uploading) {
			super(out);
			this.total = total;
			this.current = current;
			this.uploading = uploading;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			current += len;
			final long now = current;
			// This stub posts one onLoading call for every write. The xUtils handler limits these
			// calls to the callback's rate, one second by default, plus a final forced update.
			main.post(() -> callBack.onLoading(total, now, uploading));
		}
	}
}

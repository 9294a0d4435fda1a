// Stands in for xUtils 2's HTTP client (com.lidroid.xutils.HttpUtils): each
// request runs on its own thread, its callbacks come on the main thread. No response cache (xUtils caches GETs only).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method.name(), url, params, timeout, callBack, null, false, false));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>("GET", url, null, timeout, callBack, new File(target), autoResume, autoRename));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		new Thread(handler).start();
		return handler;
	}
}

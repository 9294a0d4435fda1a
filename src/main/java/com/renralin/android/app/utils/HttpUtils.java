/*
 * Runs a blocking GET with a new DefaultHttpClient on each call and returns the response entity
 * for the caller to read. Failures are not thrown: each exception is logged and sent as an empty
 * message on the given Handler, so the handler must not be null. A null return with no message
 * means a status other than 200. Because it blocks on the network, it must be called off the main
 * thread.
 */
package com.renralin.android.app.utils;

import android.os.Handler;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Returns the entity only for HTTP 200. Any other status returns null without sending a message.
 */
public class HttpUtils {
	
	// sends 10 on timeout and 11 on any other request error
	public static HttpEntity getHttpEntity(Handler handler, String pathURL) {
		HttpEntity httpEntity = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// 10000 ms read timeout. No connect timeout is set here.
			httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

			HttpGet request = new HttpGet(pathURL);
			HttpResponse response = httpClient.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				httpEntity = response.getEntity();
			}
		} catch (SocketTimeoutException e) {
			// This catch must stay before the IOException catch, which would otherwise take
			// timeouts and send 11.
			handler.sendEmptyMessage(10);
			e.printStackTrace();
		} catch (SocketException e) {
			// SocketException and ClientProtocolException are both IOExceptions and share code 11,
			// so callers cannot tell them apart.
			handler.sendEmptyMessage(11);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			handler.sendEmptyMessage(11);
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(11);
			e.printStackTrace();
		}
		return httpEntity;
	}
}

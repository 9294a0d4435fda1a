/*
 * Static HTTP helpers on Apache HttpClient that return a response body as a String, or null on
 * failure. setGet() sends a GET with the user's U2_TOKEN header when user info exists; setPost()
 * sends UTF-8 form fields with 30-second timeouts, asks for gzip and decompresses when the reply
 * is gzip-encoded. Both read the body through convertStreamToString(). Each call builds its own
 * DefaultHttpClient, so no connection or cookie state is shared between calls.
 */
package com.renralin.android.app.utils;

import android.util.Log;

import com.renralin.android.app.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Caller {
	/**
	 * No timeouts are set here, so the client's defaults apply.
	 */
	public static String setGet(String httpUrl) {
		String doGetResult = null;
		Log.v("URL", httpUrl);
		HttpClient httpClient = new DefaultHttpClient();
		// A malformed URL leaves request null; the execute below then fails and the method returns
		// null.
		HttpGet request = null;
		try {
			URI uri = new URI(httpUrl);
			request = new HttpGet(uri);
			if(MyApplication.getUserInfo() != null){
				request.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = null;
		// Host and socket errors reach the outer catch and return null; other errors leave
		// response null, so reading it below throws, is caught, and null is returned.
		try {
			try {
				response = httpClient.execute(request);
			} catch (UnknownHostException e) {
				throw e;
			}catch (SocketException e) {
				throw e;
			}catch (Exception e) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			return doGetResult;
		} 
		try {

			// A response without a body also yields null.
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				InputStream responseStream = resEntity.getContent();
				doGetResult = convertStreamToString(responseStream);
				Log.v("doGetResult", doGetResult);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return doGetResult;
	}

	// Post 上传
	/**
	 * 请求接口地址
	 * 
	 * @param httpUrl
	 * @param maps
	 *            请求参数
	 */
	public static String setPost(String httpUrl, Map<String, String> maps) {
		// Connect and read timeouts are both 30000 ms, so a silent server fails after about 30
		// seconds.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		int socketBufferSize = 8192;
		HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
		HttpPost post = new HttpPost(httpUrl);
		// 要使用gzip压缩，则需设置下面的部分请求包头
		post.addHeader("Accept-Encoding", "gzip");

		// Post参数
		ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		// A null map sends an empty form body; field order follows the map's key set.
		if (maps != null) {
			Set<String> keys = maps.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				nvps.add(new BasicNameValuePair(key, maps.get(key)));
			}
		}
		UrlEncodedFormEntity entity = null;
		HttpResponse response;
		HttpEntity responseEntity = null;
		String doPostResult = null;
		try {
			// Any encoding, network or read failure is caught below and null is returned.
			entity = new UrlEncodedFormEntity(nvps, "utf-8");
			post.setEntity(entity);
			response = httpClient.execute(post);
			responseEntity = response.getEntity();
			if (responseEntity != null) {
				InputStream responseStream = responseEntity.getContent();
				// Decompresses only when the Content-Encoding header contains "gzip"; otherwise
				// the raw stream is read.
				if (responseEntity.getContentEncoding() != null && responseEntity.getContentEncoding().getValue().contains("gzip"))
					responseStream = new GZIPInputStream(responseStream);
				doPostResult = convertStreamToString(responseStream);
				Log.v("tag", doPostResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return doPostResult;
	}

	/*******************************************************************************
	 * 将InputStream转换成String
	 * 
	 * @param is HttpResponse获取的内容
	 * @return String
	 ******************************************************************************/
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset and closes the stream in every case; on a read
		// error the text read so far is returned.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline, so "a\r\nb" becomes "a\nb\n" and an empty
				// stream gives "".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}

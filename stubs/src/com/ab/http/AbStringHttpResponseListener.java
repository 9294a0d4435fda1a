// Stands in for AndBase (com.ab) AbStringHttpResponseListener: callbacks of AbHttpUtil.get, called on the main thread.
package com.ab.http;

public class AbStringHttpResponseListener {

	public void onSuccess(int statusCode, String content) {
	}

	public void onFinish() {
	}
}

// Stands in for the Baidu ApiStore SDK (com.baidu.apistore.sdk) ApiCallBack: results of ApiStoreSDK.execute, on the main thread.
package com.baidu.apistore.sdk;

public class ApiCallBack {

	public void onSuccess(int status, String responseString) {
	}

	public void onError(int status, String responseString, Exception e) {
	}

	public void onComplete() {
	}
}

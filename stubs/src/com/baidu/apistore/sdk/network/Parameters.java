// Stands in for the Baidu ApiStore SDK (com.baidu.apistore.sdk) Parameters: the query parameters of a request.
package com.baidu.apistore.sdk.network;

import java.util.LinkedHashMap;

public class Parameters extends LinkedHashMap<String, String> {

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}
}

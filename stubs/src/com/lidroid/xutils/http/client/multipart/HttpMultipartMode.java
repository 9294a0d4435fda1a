// Stands in for xUtils 2 (com.lidroid.xutils) HttpMultipartMode; same modes as httpmime's, which does the encoding.
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
	STRICT, BROWSER_COMPATIBLE
}

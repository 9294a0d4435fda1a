// Stands in for xUtils 2 (com.lidroid.xutils) MultipartEntity: a multipart/form-data HttpEntity, encoded by httpmime.
package com.lidroid.xutils.http.client.multipart;

import java.nio.charset.Charset;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()), boundary, charset);
	}
}

// Stands in for xUtils 2 (com.lidroid.xutils) ByteArrayBody: a file part from bytes (httpmime's ByteArrayBody).
package com.lidroid.xutils.http.client.multipart.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody implements ContentBody {

	public ByteArrayBody(byte[] data, String filename) {
		super(data, filename);
	}
}

// Stands in for the Gotye IM SDK's com.gotye.api.GotyeMedia (IM service not available; plain in-process stand-in):
// a media file, here always a local path.
package com.gotye.api;

import java.io.Serializable;

public class GotyeMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;

	public GotyeMedia(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}

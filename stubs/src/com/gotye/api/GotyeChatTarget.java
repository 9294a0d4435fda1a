// Stands in for the Gotye IM SDK's com.gotye.api.GotyeChatTarget (IM service not available; plain in-process stand-in):
// whatever a message can be addressed to, known by its name.
package com.gotye.api;

import java.io.Serializable;

public class GotyeChatTarget implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String name;

	public GotyeChatTarget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

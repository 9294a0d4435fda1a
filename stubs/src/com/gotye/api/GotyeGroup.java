// Stands in for the Gotye IM SDK's com.gotye.api.GotyeGroup (IM service not available; plain in-process stand-in).
package com.gotye.api;

public class GotyeGroup extends GotyeChatTarget {
	private static final long serialVersionUID = 1L;

	public GotyeGroup(String name) {
		super(name);
	}
}

// Stands in for the Gotye IM SDK's com.gotye.api.GotyeDelegate (IM service not available; plain in-process stand-in):
// the callbacks GotyeAPI makes on the main thread; override what you need.
package com.gotye.api;

public class GotyeDelegate {
	public void onLogin(int code, GotyeUser user) {
	}

	public void onGetProfile(int code, GotyeUser user) {
	}

	public void onModifyUserInfo(int code, GotyeUser user) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}
}

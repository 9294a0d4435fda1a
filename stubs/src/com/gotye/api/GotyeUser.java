// Stands in for the Gotye IM SDK's com.gotye.api.GotyeUser (IM service not available; plain in-process stand-in).
// Serializable: the app passes it in an Intent.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
	private static final long serialVersionUID = 1L;
	private String nickname;
	private String info;
	private int gender;
	private GotyeMedia icon;

	public GotyeUser(String name) {
		super(name);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public GotyeMedia getIcon() {
		return icon;
	}

	void setIcon(GotyeMedia icon) {
		this.icon = icon;
	}
}

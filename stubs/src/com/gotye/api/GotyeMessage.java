// Stands in for the Gotye IM SDK's com.gotye.api.GotyeMessage (IM service not available; plain in-process stand-in).
package com.gotye.api;

public class GotyeMessage {
	private final GotyeMessageType type;
	private final GotyeUser sender;
	private final GotyeChatTarget receiver;
	private final String text;
	private final long date = System.currentTimeMillis();

	private GotyeMessage(GotyeMessageType type, GotyeUser sender, GotyeChatTarget receiver, String text) {
		this.type = type;
		this.sender = sender;
		this.receiver = receiver;
		this.text = text;
	}

	public static GotyeMessage createTextMessage(GotyeUser sender, GotyeChatTarget receiver, String text) {
		return new GotyeMessage(GotyeMessageType.GotyeMessageTypeText, sender, receiver, text);
	}

	public GotyeMessageType getType() {
		return type;
	}

	public GotyeUser getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public String getText() {
		return text;
	}

	/** Time of creation, in milliseconds. */
	public long getDate() {
		return date;
	}
}

// Stands in for the Gotye IM SDK's com.gotye.api.GotyeAPI (IM service not available; plain in-process stand-in).
// Holds users and conversations in memory; callbacks go to the listeners on the main thread with code 0 (success).
// A message sent is kept in the conversation between sender and receiver; one addressed to the logged-in user is
// delivered to the listeners as received.
package com.gotye.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

public class GotyeAPI {
	private static final GotyeAPI instance = new GotyeAPI();
	private final List<GotyeDelegate> listeners = new ArrayList<GotyeDelegate>();
	private final Map<String, GotyeUser> users = new HashMap<String, GotyeUser>();
	private final Map<String, List<GotyeMessage>> conversations = new HashMap<String, List<GotyeMessage>>();
	private GotyeUser loginUser;

	public static GotyeAPI getInstance() {
		return instance;
	}

	public synchronized void addListener(GotyeDelegate listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(GotyeDelegate listener) {
		listeners.remove(listener);
	}

	/**
	 * The password is ignored and onLogin always reports code 0 in this stub, while the Gotye SDK
	 * logs in with its server, which can report a failure.
	 */
	public synchronized void login(String name, String password) {
		final GotyeUser user = getUserDetail(new GotyeUser(name), false);
		loginUser = user;
		post(new Runnable() {
			public void run() {
				for (GotyeDelegate l : listeners()) {
					l.onLogin(0, user);
					l.onGetProfile(0, user);
				}
			}
		});
	}

	public synchronized void logout() {
		loginUser = null;
	}

	public synchronized GotyeUser getLoginUser() {
		return loginUser;
	}

	/** The held details of the user of that name (the given user is held if none is). */
	public synchronized GotyeUser getUserDetail(GotyeUser user, boolean forceRequest) {
		GotyeUser held = users.get(user.getName());
		if (held == null)
			users.put(user.getName(), held = user);
		return held;
	}

	/** Holds the user's new details; iconPath, when given, becomes the user's icon. */
	public synchronized void reqModifyUserInfo(final GotyeUser user, String iconPath) {
		GotyeUser held = users.get(user.getName());
		if (iconPath != null)
			user.setIcon(new GotyeMedia(iconPath));
		else if (held != null && user.getIcon() == null)
			user.setIcon(held.getIcon());
		users.put(user.getName(), user);
		if (loginUser != null && loginUser.getName().equals(user.getName()))
			loginUser = user;
		post(new Runnable() {
			public void run() {
				for (GotyeDelegate l : listeners())
					l.onModifyUserInfo(0, user);
			}
		});
	}

	/** Media are local files here: nothing to fetch. */
	public void downloadMedia(GotyeMedia media) {
	}

	public synchronized void sendMessage(final GotyeMessage message) {
		conversation(message.getSender().getName(), message.getReceiver().getName()).add(message);
		final boolean toMe = loginUser != null && loginUser.getName().equals(message.getReceiver().getName());
		post(new Runnable() {
			public void run() {
				for (GotyeDelegate l : listeners()) {
					l.onSendMessage(0, message);
					if (toMe)
						l.onReceiveMessage(message);
				}
			}
		});
	}

	/** The messages between the logged-in user and target, oldest first. */
	public synchronized List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
		String me = loginUser == null ? "" : loginUser.getName();
		return new ArrayList<GotyeMessage>(conversation(me, target.getName()));
	}

	private List<GotyeMessage> conversation(String a, String b) {
		String key = a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
		List<GotyeMessage> list = conversations.get(key);
		if (list == null)
			conversations.put(key, list = new ArrayList<GotyeMessage>());
		return list;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private synchronized List<GotyeDelegate> listeners() {
		return new ArrayList<GotyeDelegate>(listeners);
	}
}

// Stand-in for the Easemob chat SDK (a sign-in/messaging service); not that SDK.
// Login and messages stay in this process: nothing is sent to or received from a server.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat login and local conversations. */
public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final List<EMConnectionListener> listeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Succeeds on a background thread for non-empty credentials and makes user the current user. */
	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
					callback.onError(-1005, "invalid user or password");
					return;
				}
				currentUser = user;
				callback.onSuccess();
				for (EMConnectionListener l : listeners) {
					l.onConnected();
				}
			}
		}.start();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		listeners.remove(listener);
	}

	/** Stores a text message from the current user to the peer in their conversation. */
	public synchronized EMMessage sendTextMessage(String to, String text) {
		EMMessage msg = new EMMessage(currentUser, text, System.currentTimeMillis());
		List<EMMessage> list = conversations.get(currentUser + "/" + to);
		if (list == null) {
			list = new ArrayList<EMMessage>();
			conversations.put(currentUser + "/" + to, list);
		}
		list.add(msg);
		return msg;
	}

	/** The current user's messages with the peer, oldest first. */
	public synchronized List<EMMessage> getMessages(String peer) {
		List<EMMessage> list = conversations.get(currentUser + "/" + peer);
		return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
	}
}

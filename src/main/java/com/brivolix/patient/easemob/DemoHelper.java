package com.brivolix.patient.easemob;

import android.content.Intent;

import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.activity.MainActivity;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;

/**
 * The app's side of the chat SDK: keeps the chat user and registers the app's listener, which
 * ends the login when the account is removed (-1023) or logged in elsewhere (-1014).
 */
public class DemoHelper {
	private static final DemoHelper INSTANCE = new DemoHelper();
	private String currentUserName;

	private final EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(int error) {
			if (error == -1023 || error == -1014) {
				Intent it = new Intent(ZYBApplication.getContext(), MainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("conflict", true);
				ZYBApplication.getContext().startActivity(it);
			}
		}
	};

	public static DemoHelper getInstance() {
		return INSTANCE;
	}

	public void setCurrentUserName(String name) {
		currentUserName = name;
	}

	public void registerGroupAndContactListener() {
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/** Registers the listener again for the current login (the SDK keeps it once). */
	public void refreshPushListener() {
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}
}

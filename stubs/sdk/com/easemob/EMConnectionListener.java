// Stand-in for the Easemob chat SDK (a sign-in/messaging service); not that SDK.
package com.easemob;

/** Told when the chat connection comes up or goes down. */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}

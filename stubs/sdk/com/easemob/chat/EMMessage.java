// Stand-in for the Easemob chat SDK (a sign-in/messaging service); not that SDK.
package com.easemob.chat;

/** One text message, kept in memory only. */
public class EMMessage {
	private final String from, text;
	private final long msgTime;

	EMMessage(String from, String text, long msgTime) {
		this.from = from;
		this.text = text;
		this.msgTime = msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	/** Milliseconds since the epoch. */
	public long getMsgTime() {
		return msgTime;
	}
}

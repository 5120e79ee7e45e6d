// Stand-in for the Easemob chat SDK (a sign-in/messaging service); not that SDK.
package com.easemob;

/** Result of an asynchronous chat call. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}

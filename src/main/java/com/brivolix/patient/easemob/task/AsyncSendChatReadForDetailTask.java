/*
 * Builds a JSON array of {to_hx_id, count} entries, one per stored pay-count row. It sends the
 * array as the data parameter of Chat/chat_count, with the session added by
 * MainService.putSession, and hands the outcome to the callback.
 */
package com.brivolix.patient.easemob.task;

import android.os.Handler;
import android.os.Looper;

import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.service.DataService;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.service.MainService;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Reports the counted consultation messages per peer (app_chat_pay_count) to the server on a
 * background thread. The callback runs on the UI thread: onError "0" when no reply came, "1" with
 * the server's message.
 */
public class AsyncSendChatReadForDetailTask {

	public interface chatDataCallback {
		void onSuccess();

		void onError(String errorId, String errorMsg);
	}

	private final chatDataCallback callback;

	public AsyncSendChatReadForDetailTask(chatDataCallback callback) {
		this.callback = callback;
	}

	public void execute() {
		new Thread() {
			@Override
			public void run() {
				// errorId stays "0" when the request throws or returns null, becomes null when the
				// status equals DATA_SUCCESS, and "1" otherwise; e.g. a reply with any other
				// status gives onError("1", errmsg).
				String errorId = "0";
				String errorMsg = null;
				try {
					JSONArray ja = new JSONArray();
					for (ChatDto c : DbService.getInstance().selectAllChatPayList()) {
						// count takes the unread field, which in the pay table holds the number of
						// counted messages.
						ja.put(new JSONObject().put("to_hx_id", c.toHxId).put("count", c.unread));
					}
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("s", "Chat/chat_count");
					map.put("data", ja.toString());
					MainService.putSession(map);
					String info = HttpUtils.httpGetQuery(Constant.getBasePath(), map);
					if (info != null) {
						JSONObject jo = new JSONObject(info);
						errorId = DataService.DATA_SUCCESS.equals(jo.optString("status")) ? null : "1";
						errorMsg = jo.optString("errmsg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String id = errorId;
				final String msg = errorMsg;
				// Posting to the main looper lets the callback work with views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (id == null) {
							callback.onSuccess();
						} else {
							callback.onError(id, msg);
						}
					}
				});
			}
		}.start();
	}
}

package com.brivolix.patient.easemob.task;

import android.text.TextUtils;

import com.brivolix.patient.dto.HospitalsandWorkersDto;
import com.brivolix.patient.dto.WorkerDto;
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.service.DataService;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.service.MainService;
import com.brivolix.patient.service.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches the conversation list (one worker per followed doctor) on a background thread and
 * stores it as the chat list of type "2". The remaining paid count stored for a peer is kept, and so
 * are its last message, time and unread count when the server sends no message.
 */
public class AsyncGetChatListTask {

	public void execute() {
		new Thread() {
			@Override
			public void run() {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("s", "Chat/get_chat_list");
				MainService.putSession(map);
				HospitalsandWorkersDto dto = (HospitalsandWorkersDto) DataService.getHostipalList(new Task(0, map));
				if (dto == null || !DataService.DATA_SUCCESS.equals(dto.result)) {
					return;
				}
				List<ChatDto> list = new ArrayList<ChatDto>();
				for (WorkerDto w : dto.workers) {
					ChatDto c = new ChatDto();
					c.ownerHxId = w.owner_hx_id;
					c.ownerLocalId = w.owner_local_id;
					c.ownerNickname = w.owner_nickname;
					c.ownerUsericon = w.owner_usericon;
					c.toHxId = w.to_hx_id;
					c.toLocalId = w.to_local_id;
					c.toNickname = w.to_nickname;
					c.toUsericon = w.to_usericon;
					c.to_hospital_id = w.to_hospital_id;
					c.unread = w.unread;
					c.updated = w.updated;
					c.content = w.content;
					c.toRealName = w.to_nickname;
					c.chatType = "2";
					ChatDto old = DbService.getInstance().selectChatDtoByHxId(w.to_hx_id);
					if (old != null) {
						c.imagetext_surplus = old.imagetext_surplus;
						c.imagetext_validtime = old.imagetext_validtime;
						if (TextUtils.isEmpty(c.content)) {
							c.content = old.content;
							c.updated = old.updated;
							c.unread = old.unread;
						}
					}
					list.add(c);
				}
				DbService.getInstance().deleteAllChatInfo();
				DbService.getInstance().insertChatList(list);
			}
		}.start();
	}
}

package com.brivolix.patient.easemob.dto;

import java.io.Serializable;

/**
 * One stored conversation (app_chat_list row); the read and pay count tables use toHxId and
 * unread (the count) only.
 */
public class ChatDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ownerHxId;
	public String ownerLocalId;
	public String ownerNickname;
	public String ownerUsericon;
	public String toHxId;
	public String toLocalId;
	public String toNickname;
	public String toUsericon;
	public String unread;
	public String updated;
	public String content;
	public String chatType;
	public String to_hospital_id;
	public String imagetext_surplus;
	public String imagetext_validtime;
	public String toRealName;
	public String toLevel;
	public String toCheckStatus;
}

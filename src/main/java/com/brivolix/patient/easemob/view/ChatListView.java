/*
 * A ListView that owns its adapter and a filtered copy of conversation rows. init stores the chat
 * type as text and attaches the adapter. Each refresh rebuilds the copy from the given list,
 * keeping only rows whose chatType matches. Each row shows the real name or nickname, the last
 * content, the time converted from Unix seconds and an unread badge.
 */
package com.brivolix.patient.easemob.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.easemob.dto.ChatDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List of conversations of one chat type: name, last content, time and unread count per row.
 */
public class ChatListView extends ListView {
	/**
	 * Filled only by refresh. Callers' lists are read but never kept, so getItem positions refer
	 * to this filtered copy.
	 */
	private final List<ChatDto> data = new ArrayList<ChatDto>();
	/**
	 * init must run before refresh, because refresh compares each row against this value.
	 */
	private String chatType;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ChatDto getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_conversation_item, parent, false);
			}
			ChatDto dto = data.get(position);
			((TextView) convertView.findViewById(R.id.name))
					.setText(TextUtils.isEmpty(dto.toRealName) ? dto.toNickname : dto.toRealName);
			((TextView) convertView.findViewById(R.id.message)).setText(dto.content);
			((TextView) convertView.findViewById(R.id.time)).setText(formatTime(dto.updated));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			// A missing or non-numeric unread value counts as 0 and hides the badge; e.g. "3"
			// shows 3 and "" hides it.
			int count = 0;
			try {
				count = Integer.parseInt(dto.unread);
			} catch (NumberFormatException e) {
			}
			unread.setText(String.valueOf(count));
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	};

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the conversations of the given chat type from list. */
	public void init(List<ChatDto> list, int type) {
		// The type is compared as text, e.g. 2 matches rows whose chatType is "2", the type
		// AsyncGetChatListTask stores.
		chatType = String.valueOf(type);
		setAdapter(adapter);
		refresh(list);
	}

	public ChatDto getItem(int position) {
		return data.get(position);
	}

	public void refresh(List<ChatDto> list) {
		data.clear();
		for (ChatDto dto : list) {
			if (chatType.equals(dto.chatType)) {
				data.add(dto);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm", "" when there is no time. */
	private static String formatTime(String updated) {
		try {
			// Unix seconds are multiplied by 1000 for Date; e.g. "0" gives the start of the epoch
			// in the device's time zone. Null or non-numeric text throws NumberFormatException and
			// yields "".
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(updated) * 1000));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}

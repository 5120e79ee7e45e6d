/*
 * Shows the messages exchanged with one peer, read from the chat SDK's conversation, and sends
 * text through the SDK. Each send also stores the text as the conversation's last content and
 * raises the peer's pay count by one, then reloads the list. onResume sets the header name and
 * remaining count from the stored conversation row, falling back to DoctorDetails or the raw id.
 * The local broadcast action_payCount_changed updates the count while the screen exists.
 */
package com.brivolix.patient.easemob.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.activity.BaseActivity;
import com.brivolix.patient.activity.DoctorPayDetailsActivity;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.service.DbService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The conversation with one doctor (extra userId, the peer's chat id; DoctorDetails when opened
 * from DoctorAddActivity). Sent messages become the conversation's last content and are counted
 * for the paid consultation; the remaining paid count shows and the buy entry adds more.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private String toHxId;
	private WorkUserInfoDto doctor;
	private EditText mInput;
	private ListView mListView;
	private TextView mSurplus;
	/**
	 * Replaced rather than changed by refreshMessages; the adapter reads this field on every call,
	 * so it sees the newest list.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	/**
	 * Used only from getView on the UI thread.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row types let the ListView recycle received rows only into received rows and
			// sent rows only into sent rows, since their layouts differ.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A message counts as received when its sender is the peer; every other message,
			// including the user's own, gets type 0 and the sent layout.
			return toHxId.equals(messages.get(position).getFrom()) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getItemViewType guarantees that a recycled view already has the right layout, so
			// only its texts are rebound.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 1
						? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, parent, false);
			}
			EMMessage msg = messages.get(position);
			((TextView) convertView.findViewById(R.id.timestamp)).setText(timeFormat.format(new Date(msg.getMsgTime())));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(msg.getText());
			return convertView;
		}
	};

	private final BroadcastReceiver payCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the new remaining count in its surplus extra.
			showSurplus(intent.getStringExtra("surplus"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toHxId = getIntent().getStringExtra("userId");
		doctor = (WorkUserInfoDto) getIntent().getSerializableExtra("DoctorDetails");
		mInput = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (ListView) findViewById(R.id.message_list);
		mSurplus = (TextView) findViewById(R.id.imagetext);
		mListView.setAdapter(adapter);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.tv_addcount).setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so count updates reach this screen for
		// its whole life, including while it is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(payCountReceiver,
				new IntentFilter("action_payCount_changed"));
		refreshMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The conversation row may arrive after this screen opened (a doctor just followed).
		ChatDto chat = DbService.getInstance().selectChatDtoByHxId(toHxId);
		// Name order: the stored row's real name, else its nickname; without a row, the doctor's
		// real name, else the raw chat id. A non-empty stored count wins over the doctor's count.
		String name = doctor != null ? doctor.realname : toHxId;
		String surplus = doctor != null ? doctor.imagetext_surplus : null;
		if (chat != null) {
			name = TextUtils.isEmpty(chat.toRealName) ? chat.toNickname : chat.toRealName;
			if (!TextUtils.isEmpty(chat.imagetext_surplus)) {
				surplus = chat.imagetext_surplus;
			}
		}
		((TextView) findViewById(R.id.head_layout_tv)).setText(name);
		showSurplus(surplus);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(payCountReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText();
			break;
		case R.id.tv_addcount:
			Intent it = new Intent(this, DoctorPayDetailsActivity.class);
			// The peer's chat id is passed as workerid to the purchase screen.
			it.putExtra("workerid", toHxId);
			startActivity(it);
			break;
		}
	}

	private void sendText() {
		// Trimmed so that input made only of whitespace sends nothing.
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMChatManager.getInstance().sendTextMessage(toHxId, text);
		DbService.getInstance().updateChatReadInfo(toHxId, text, 0);
		// The pay row counts messages sent to this peer: with no row the new count is 1, and a
		// stored "4" becomes 5; insertChatPay writes the new total.
		ChatDto pay = DbService.getInstance().selectChatPayByHxId(toHxId);
		ChatDto count = new ChatDto();
		count.toHxId = toHxId;
		count.unread = String.valueOf(pay == null ? 1 : Integer.parseInt(pay.unread) + 1);
		DbService.getInstance().insertChatPay(count);
		mInput.setText("");
		refreshMessages();
	}

	private void refreshMessages() {
		messages = EMChatManager.getInstance().getMessages(toHxId);
		adapter.notifyDataSetChanged();
		// Scrolls to the last message.
		mListView.setSelection(messages.size() - 1);
	}

	private void showSurplus(String surplus) {
		// A null or empty count is shown as 0.
		mSurplus.setText("剩余咨询次数：" + (TextUtils.isEmpty(surplus) ? "0" : surplus));
	}
}

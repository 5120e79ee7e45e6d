/*
 * Drives the conversation list and the chat screen under Robolectric by seeding conversation rows
 * straight into DbService, then clicking through the UI and checking list order, toasts, started
 * intents and stored fields. The list test follows one doctor through the UI and then inserts
 * three more rows. The list shows rows newest first, leaves out the row of chatType "1" and
 * refuses a chat with the current user. The chat test sends two messages and checks that they
 * show, are stored as the last message and are counted. It then checks that the add-count link
 * leads to the buy screen.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.DoctorPayDetailsActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.easemob.ui.ChatActivity;
import com.brivolix.patient.service.DbService;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The conversation list (ServiceFragment in MainActivity's second tab) and ChatActivity. */
public class ChatTest extends DoctorSupport {

    /**
     * Fills only the fields the conversation list uses; updated holds epoch seconds as a string,
     * so callers pass seconds, not milliseconds.
     */
    private static ChatDto row(String hxId, String name, long updated, String type) {
        ChatDto c = new ChatDto();
        c.toHxId = hxId;
        c.toNickname = name;
        c.updated = String.valueOf(updated);
        c.chatType = type;
        return c;
    }

    /**
     * getChildAt indexes the child views currently laid out, which equals the adapter position
     * here because the short list is scrolled to the top.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void conversationsListNewestFirstAndOpenChats() throws Exception {
        MainActivity main = logIn();
        follow("101", "doc101");
        long now = System.currentTimeMillis() / 1000;
        // doc102 is 100 s old and the current user's row is 50 s old, both of chatType "2"; doc103
        // is 50 s in the future with chatType "1".
        DbService.getInstance().insertChatList(Arrays.asList(row("doc102", "李敏", now - 100, "2"),
                row(EMChatManager.getInstance().getCurrentUser(), "我", now - 50, "2"), row("doc103", "张华", now + 50, "1")));
        main.findViewById(R.id.btn_service).performClick();
        // Runs pending main-looper tasks so the service fragment's view exists and its list is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View service = main.getSupportFragmentManager().findFragmentByTag("service").getView();
        ListView list = service.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        // Three rows, not four: the newest row, doc103 of type "1", is absent, and the followed
        // doc101 leads, ahead of the row 50 s old.
        assertEquals(Arrays.asList("王建国", "我", "李敏"), Arrays.asList(name(list, 0), name(list, 1), name(list, 2)));

        // performItemClick takes view, position and id. The row whose hx id is the current user's
        // gives a toast and opens no chat.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("不能和自己聊天", toast());
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doc102", chat.getStringExtra("userId"));

        // The header's right button shows a popup; its "添加医生" entry opens the search screen in
        // doctor mode, source "5".
        service.findViewById(R.id.head_layout_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        clickText(pop.getContentView(), "添加医生");
        Intent search = nextStarted();
        assertEquals(ClassAddByInputActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("5", search.getStringExtra("source"));
    }

    @Test
    public void sentMessagesShowAreCountedAndLeadToTheBuyScreen() throws Exception {
        logIn();
        follow("102", "doc102");
        ChatActivity chat = openChat("李敏");
        assertEquals("李敏", ((TextView) chat.findViewById(R.id.head_layout_tv)).getText().toString());
        assertEquals("剩余咨询次数：0", ((TextView) chat.findViewById(R.id.imagetext)).getText().toString());
        EditText input = chat.findViewById(R.id.et_sendmessage);
        for (String text : new String[] {"你好", "伤口有点疼"}) {
            input.setText(text);
            chat.findViewById(R.id.btn_send).performClick();
        }
        // Lets the posted list refresh run so both sent messages are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(chat.findViewById(R.id.message_list), "你好"));
        assertNotNull(findText(chat.findViewById(R.id.message_list), "伤口有点疼"));
        // The first row of selectChatList(2) carries the newest message, the second one sent.
        assertEquals("伤口有点疼", DbService.getInstance().selectChatList(2).get(0).content);
        // unread on doc102's pay record counts the sent messages, one per send: 2.
        assertEquals("2", DbService.getInstance().selectChatPayByHxId("doc102").unread);
        // a new conversation list (after following another doctor) keeps the last message
        follow("103", "doc103");
        assertEquals("伤口有点疼", DbService.getInstance().selectChatDtoByHxId("doc102").content);

        // tv_addcount opens the buy screen for this conversation's doctor, passing its hx id as
        // "workerid".
        chat.findViewById(R.id.tv_addcount).performClick();
        Intent buy = nextStarted();
        assertEquals(DoctorPayDetailsActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("doc102", buy.getStringExtra("workerid"));
    }
}

/*
 * Logs in and stores a chat entry, then logs the same phone in again through direct server calls
 * so the server drops this device's token. The app's next request then starts MainActivity with a
 * conflict flag. Handing that intent to the running main screen must clear the uid, the user row
 * and the chat list and open the login screen. Once the login screen is in front, a rejected
 * request starts nothing.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.service.DataService;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.service.Task;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.util.HttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.LinkedHashMap;

/** An expired token ends the login, except while the login screen is in front. */
public class TokenExpiryTest extends AppTestSupport {

    @Test
    public void anExpiredTokenOpensTheMainScreenWithConflictWhichEndsTheLoginButNotFromTheLoginScreen() {
        MainActivity main = logIn();
        String uid = DbService.getInstance().getConfigItem("uid");
        String phone = main.getCurrentUser().phoneNumber;
        ChatDto chat = new ChatDto();
        chat.toHxId = "doc101";
        chat.chatType = "2";
        // The stored chat gives the logout something to clear, checked later by the empty chat
        // list.
        DbService.getInstance().insertChatList(Collections.singletonList(chat));
        // The same phone logs in on another device, so the server drops this device's token.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("s", "main/get_sms_captcha");
        map.put("mobile_No", phone);
        HttpUtils.httpGetQuery(Constant.getBasePath(), map);
        map.put("s", "account/nopwd_login");
        // The second request reuses the map: only "s" changes and the captcha is added, so it
        // still carries the mobile number.
        map.put("captcha", smsCode(phone));
        HttpUtils.httpGetQuery(Constant.getBasePath(), map);

        Activity input = openFromPlus(R.id.add_class);
        ((EditText) input.findViewById(R.id.et)).setText("100002");
        // Adding lesson 100002 is just a request that carries the dropped token.
        input.findViewById(R.id.btn).performClick();
        Intent conflict = nextStarted();
        assertEquals(MainActivity.class.getName(), conflict.getComponent().getClassName());
        assertTrue(conflict.getBooleanExtra("conflict", false));
        // MainActivity is singleTask: the running one takes the intent.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, conflict));
        assertTrue(main.isFinishing());
        assertEquals("0", DbService.getInstance().getConfigItem("uid"));
        assertNull(DbService.getInstance().selectOneUserDto(uid));
        assertTrue(DbService.getInstance().selectAllChatList().isEmpty());
        Intent login = nextStarted();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

        launch(login);
        LinkedHashMap<String, String> find = new LinkedHashMap<>();
        find.put("s", "Chat/find_workers");
        find.put("worker_id", "101");
        // The lookup still comes back with errcode 20005, yet no activity is started while the
        // login screen is in front.
        assertEquals("20005", DataService.getFriendById(new Task(8, find)).get(0).errcode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

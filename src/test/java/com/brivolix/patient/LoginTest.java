/*
 * Tests the SMS-code login screen and the launch that follows a login. Input checks fail with
 * toasts before anything is sent. A code request disables the button with a countdown and leaves a
 * code that smsCode reads back. A wrong code keeps uid at "0", while the right one opens the main
 * screen and stores the user with a token and a chat name. requestCode opens login, types the
 * phone and waits until the button is disabled.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.brivolix.patient.activity.LoadingActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DbService;
import com.easemob.chat.EMChatManager;

import org.junit.Test;

/** SMS-code login against the backend stand-in, and the launch of a logged-in user. */
public class LoginTest extends AppTestSupport {

    @Test
    public void phoneAndCodeAreCheckedBeforeAnyRequest() {
        UserLoginActivity login = openLogin();
        login.findViewById(R.id.user_login_btn).performClick();
        assertEquals("手机号码不能为空", toast());
        // Seven digits fail the eleven-digit check on the code button.
        field(login, R.id.user_login_phone_et).setText("1390000");
        login.findViewById(R.id.user_code_btn).performClick();
        assertEquals("请输入正确的手机号码(11位)", toast());
        field(login, R.id.user_login_phone_et).setText(newPhone());
        login.findViewById(R.id.user_login_btn).performClick();
        assertEquals("验证码不能为空", toast());
    }

    @Test
    public void aCodeRequestStartsTheCountdown() {
        String phone = newPhone();
        UserLoginActivity login = requestCode(phone);
        Button button = login.findViewById(R.id.user_code_btn);
        assertEquals("已发送(59s)", button.getText().toString());
        assertFalse(button.isEnabled());
        assertNotNull(smsCode(phone));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndTheRightOneLogsIn() {
        String phone = newPhone();
        UserLoginActivity login = requestCode(phone);
        String code = smsCode(phone);
        // Picks a code that cannot match: "000001" when the real code is "000000", and "000000"
        // otherwise.
        field(login, R.id.user_login_code_et).setText(code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.user_login_btn).performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        assertEquals("0", DbService.getInstance().getConfigItem("uid"));

        field(login, R.id.user_login_code_et).setText(code);
        login.findViewById(R.id.user_login_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        UserDto user = user();
        assertEquals(phone, user.phoneNumber);
        assertFalse(user.token.isEmpty());
        // Login also signs the chat manager in under the user's hxName.
        assertEquals(user.hxName, EMChatManager.getInstance().getCurrentUser());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theLaunchOfALoggedInUserFetchesAppInfoAndConversationsAndOpensTheMainScreen() throws Exception {
        logIn();
        // Following doctor 101 on the server gives the user one conversation for the next launch
        // to fetch.
        assertEquals("1", server("Chat/attention_add", "id", "101").getString("status"));
        // No minVersion is stored before this launch. Afterwards the server's "1.0.0" is stored,
        // and it does not block the launch.
        assertNull(DbService.getInstance().getConfigItem("minVersion"));

        launch(LoadingActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> "1.0.0".equals(DbService.getInstance().getConfigItem("minVersion")));
        waitUntil(() -> DbService.getInstance().selectChatList(2).size() == 1);
    }

    private static UserLoginActivity requestCode(String phone) {
        UserLoginActivity login = openLogin();
        field(login, R.id.user_login_phone_et).setText(phone);
        login.findViewById(R.id.user_code_btn).performClick();
        Button button = login.findViewById(R.id.user_code_btn);
        // The button is disabled once the countdown starts, so callers can read the code after
        // this returns.
        waitUntil(() -> !button.isEnabled());
        return login;
    }

    private static EditText field(UserLoginActivity login, int id) {
        return login.findViewById(id);
    }
}

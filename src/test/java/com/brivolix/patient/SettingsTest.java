/*
 * Drives the settings screen in a logged-in session. Each test opens the screen from the 我的 tab,
 * clicks a row by its label and opens the activity that click started. It then checks that screen,
 * a toast, the server log or the local database. The uid that logIn stores in the config table is
 * what the feedback and logout checks compare against.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.service.DbService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/** The settings screen, opened from the 我的 tab, and its screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestSupport {

    @Test
    public void aboutShowsTheVersionAndTheDownloadScreenShowsItsImage() {
        Activity settings = openFromMeTab(logIn(), R.id.setting_layout4);
        clickText(settings.getWindow().getDecorView(), "关于我们");
        // Robolectric records a started intent without opening its screen, so the test takes the
        // next intent and launches it.
        Activity about = launch(nextStarted());
        assertEquals("版本号: v1.0.0", ((TextView) about.findViewById(R.id.about_tv1)).getText().toString());

        clickText(settings.getWindow().getDecorView(), "二维码下载App");
        Activity download = launch(nextStarted());
        // The image has no id to look it up by, so it is reached as the second child of the group
        // that holds the caption.
        ViewGroup screen = (ViewGroup) findText(download.getWindow().getDecorView(), "扫描二维码下载App").getParent();
        assertNotNull(((ImageView) screen.getChildAt(1)).getDrawable());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSentFeedbackThanksTheUserAndCloses() throws Exception {
        Activity settings = openFromMeTab(logIn(), R.id.setting_layout4);
        clickText(settings.getWindow().getDecorView(), "意见反馈");
        Activity feedback = launch(nextStarted());
        EditText et = feedback.findViewById(R.id.et1);
        // Text of spaces only gets the same refusal toast as no text at all.
        et.setText("  ");
        feedback.findViewById(R.id.btn1).performClick();
        assertEquals("请填写您的意见反馈", toast());
        et.setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn1).performClick();
        // Waiting for the feedback screen to close keeps the later toast and log checks from
        // running before the send is done.
        waitUntil(feedback::isFinishing);
        assertEquals("感谢您的建议，我们会尽快为您处理.", toast());
        String uid = DbService.getInstance().getConfigItem("uid");
        // The server logs the feedback under the logged-in uid, which ties the message to this
        // user.
        assertTrue(new String(Files.readAllBytes(SERVER_LOG.toPath())).contains("Feedback from " + uid));
    }

    @Test
    public void logoutAsksFirstThenDeletesTheUserAndOpensLoginOnANewTask() {
        MainActivity main = logIn();
        String uid = DbService.getInstance().getConfigItem("uid");
        Activity settings = openFromMeTab(main, R.id.setting_layout4);
        clickText(settings.getWindow().getDecorView(), "退出当前帐号");
        assertTrue(dialog().isShowing());
        // Showing the dialog changes nothing yet: the uid stays stored until OK is clicked.
        assertEquals(uid, DbService.getInstance().getConfigItem("uid"));
        dialog().findViewById(R.id.ok).performClick();
        assertNull(DbService.getInstance().selectOneUserDto(uid));
        // After logout the uid setting holds "0" rather than being removed, and the user's row is
        // gone.
        assertEquals("0", DbService.getInstance().getConfigItem("uid"));
        Intent login = nextStarted();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with both flags checks that each is set while ignoring any other flags, so login
        // starts a fresh task with nothing beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());
    }
}

/*
 * Drives DoctorPayDetailsActivity, reached from the chat's add-count link. For a free doctor,
 * "立即咨询" closes the screen and sets 20 remaining messages. The server count then drops by one for
 * each message sent. For a paid doctor, only image-text consultation can be picked; the others
 * open a "暂未开通" dialog, and buying starts PayActivity. A doctor with the service off has the pay
 * button disabled. The last test points base_path at a closed local port to force the error view,
 * then restores it and retries.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brivolix.patient.activity.DoctorPayDetailsActivity;
import com.brivolix.patient.activity.PayActivity;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.easemob.ui.ChatActivity;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.view.ServiceSelectView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

/** Buying consultations in DoctorPayDetailsActivity. */
public class ConsultationTest extends DoctorSupport {

    /** A finger's tap: ServiceSelectView acts on the touch, not on performClick. */
    private static void tap(View v) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; a down then
        // an up at the view's origin make one tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void freeOrderUpdatesTheChatAndCountedMessagesAreReported() throws Exception {
        logIn();
        follow("101", "doc101");
        ChatActivity chat = openChat("王建国");
        chat.findViewById(R.id.tv_addcount).performClick();
        DoctorPayDetailsActivity details = launch(nextStarted());
        waitUntil(() -> details.findViewById(R.id.bottom_layout).isShown());
        assertEquals("王建国", text(details, R.id.head_layout_tv));
        assertEquals("王建国", text(details, R.id.username));
        assertEquals("立即咨询", text(details, R.id.pay_btn));
        details.findViewById(R.id.pay_btn).performClick();
        // The free order closes the details screen once it is placed; the new count is then stored
        // and shown in the still-open chat.
        waitUntil(details::isFinishing);
        assertEquals("20", DbService.getInstance().selectChatDtoByHxId("doc101").imagetext_surplus);
        assertEquals("剩余咨询次数：20", text(chat, R.id.imagetext));

        // Three messages are sent after the 20 free ones were granted.
        for (int i = 0; i < 3; i++) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("问题" + i);
            chat.findViewById(R.id.btn_send).performClick();
        }
        // Reopening the details screen lets the counted sends reach the server: 20 minus the 3
        // sent leaves 17.
        payDetails("王建国");
        assertEquals(17, server("Chat/doctor_info", "worker_id", "101")
                .getJSONObject("workerUserInfo").getInt("imagetext_surplus"));
    }

    @Test
    public void onlyImageTextCanBePickedAndAPaidDoctorLeadsToPay() throws Exception {
        logIn();
        follow("102", "doc102");
        follow("103", "doc103");
        DoctorPayDetailsActivity details = payDetails("李敏");
        // Each of the other three services opens a dialog and stays unticked; the dialog is
        // dismissed so the next tap's dialog is the one checked.
        for (int id : new int[] {R.id.ss_2, R.id.ss_3, R.id.ss_4}) {
            ServiceSelectView service = details.findViewById(id);
            tap(service);
            assertNotNull(findText(dialog().getWindow().getDecorView(), "暂未开通"));
            dialog().dismiss();
            assertFalse(service.getCheckedState());
        }
        ServiceSelectView imageText = details.findViewById(R.id.ss_1);
        tap(imageText);
        assertTrue(imageText.getCheckedState());
        // The price label reads 30 yuan for 20 messages, and PayActivity gets the fee as "30.00"
        // with ordertype "1".
        assertEquals("30元/20条", imageText.getBottomText());
        assertEquals("图文咨询", imageText.getTopText());
        assertEquals("立即购买", text(details, R.id.pay_btn));
        details.findViewById(R.id.pay_btn).performClick();
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("30.00", ((WorkUserInfoDto) pay.getSerializableExtra("workerinfo")).fee);
        assertEquals("1", pay.getStringExtra("ordertype"));

        // For this doctor the pay button is disabled and even image-text gives the "暂未开通" dialog.
        DoctorPayDetailsActivity closed = payDetails("张华");
        assertFalse(closed.findViewById(R.id.pay_btn).isEnabled());
        tap(closed.findViewById(R.id.ss_1));
        assertNotNull(findText(dialog().getWindow().getDecorView(), "暂未开通"));
        assertFalse(((ServiceSelectView) closed.findViewById(R.id.ss_1)).getCheckedState());
    }

    @Test
    public void noReplyShowsTheErrorStateAndRetryLoads() throws Exception {
        logIn();
        follow("102", "doc102");
        ChatActivity chat = openChat("李敏");
        // Constant keeps base_path in a private static Properties; reflection changes it while the
        // app is running.
        Field field = Constant.class.getDeclaredField("settings");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(null);
        String real = Constant.getBasePath();
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so requests to it fail.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        DoctorPayDetailsActivity details;
        // The finally block restores the real base path even when an assertion fails, so the retry
        // below and later requests reach the server.
        try {
            settings.setProperty("base_path", "http://127.0.0.1:" + closedPort + "/api");
            chat.findViewById(R.id.tv_addcount).performClick();
            details = launch(nextStarted());
            waitUntil(() -> details.findViewById(R.id.btn_error_retry).isShown());
            assertEquals("网络连接失败，请检查网络", toast());
        } finally {
            settings.setProperty("base_path", real);
        }
        // With base_path restored, retry loads the doctor and shows the bottom bar with an enabled
        // pay button.
        details.findViewById(R.id.btn_error_retry).performClick();
        waitUntil(() -> details.findViewById(R.id.bottom_layout).isShown());
        assertEquals("李敏", text(details, R.id.username));
        assertTrue(details.findViewById(R.id.pay_btn).isEnabled());
    }
}

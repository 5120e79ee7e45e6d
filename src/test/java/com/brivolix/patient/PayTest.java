/*
 * Pays for doctor 102's consultation, at 30.00, from the PayActivity that the details screen
 * opens. Paying with no method shows a toast, WeChat reports that it is not installed, and Alipay
 * ends in "支付失败" with the order logged as unpaid. The screen then stays open with its button ready
 * again and returns no OK result. Neither the local chat record nor the server gains any remaining
 * consultations.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import com.brivolix.patient.activity.PayActivity;
import com.brivolix.patient.service.DbService;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** PayActivity with the Alipay and WeChat stand-ins, which never complete a payment. */
public class PayTest extends DoctorSupport {

    private static boolean dialogSays(String text) {
        // Reads the latest dialog and returns false when there is none.
        return dialog() != null && dialog().isShowing() && findText(dialog().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void noMethodWeChatAndAlipayAllLeaveTheConsultationUnpaid() throws Exception {
        logIn();
        follow("102", "doc102");
        payDetails("李敏").findViewById(R.id.pay_btn).performClick();
        PayActivity pay = launch(nextStarted());
        assertEquals("30.00元", text(pay, R.id.price_tv));

        pay.findViewById(R.id.rightpay_btn).performClick();
        assertEquals("请选择支付方式！", toast());

        ((RadioButton) pay.findViewById(R.id.rb_wechatpay)).setChecked(true);
        pay.findViewById(R.id.rightpay_btn).performClick();
        assertTrue(dialogSays("您的手机没有安装微信"));
        dialog().dismiss();

        ((RadioButton) pay.findViewById(R.id.rb_alipay)).setChecked(true);
        pay.findViewById(R.id.rightpay_btn).performClick();
        waitUntil(() -> dialogSays("支付失败"));
        String uid = DbService.getInstance().getConfigItem("uid");
        // The (?s) flag lets .* span the log's lines. The order line must name this uid, doctor
        // 102, 30.00 and unpaid.
        assertTrue(new String(Files.readAllBytes(SERVER_LOG.toPath()), StandardCharsets.UTF_8)
                .matches("(?s).*Order \\d+: " + uid + " 102 30.00 unpaid.*"));
        assertTrue(pay.findViewById(R.id.rightpay_btn).isEnabled());
        assertEquals("立即支付", text(pay, R.id.rightpay_btn));

        assertFalse(pay.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertNull(DbService.getInstance().selectChatDtoByHxId("doc102").imagetext_surplus);
        assertEquals(0, server("Chat/doctor_info", "worker_id", "102")
                .getJSONObject("workerUserInfo").getInt("imagetext_surplus"));
    }
}

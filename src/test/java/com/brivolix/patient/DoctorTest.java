/*
 * Drives the doctor search screen, ClassAddByInputActivity in source "5", the profile shown by
 * DoctorAddActivity and following a doctor by 咨询. An empty search gives the hint as a toast, and
 * an unknown id gives a server toast and leaves the screen open. A search by phone shows the
 * doctor's name, role, title, skills and hospital. The first 咨询 starts ChatActivity, finishes the
 * profile and stores the conversation. The same doctor found again by phone opens the chat at
 * once.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.DoctorAddActivity;
import com.brivolix.patient.easemob.ui.ChatActivity;
import com.brivolix.patient.service.DbService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Finding a doctor (ClassAddByInputActivity, source "5"), DoctorAddActivity and following. */
public class DoctorTest extends DoctorSupport {

    @Test
    public void searchByPhoneShowsTheDoctorAndErrorsShowTheirMessages() {
        logIn();
        ClassAddByInputActivity empty = search("");
        assertEquals("请输入手机号或ID", toast());
        assertEquals("请输入手机号或ID", ((EditText) empty.findViewById(R.id.et)).getHint().toString());
        ClassAddByInputActivity unknown = search("999");
        // The not-found message comes from the server reply, so the test waits for the toast.
        waitUntil(() -> "没有找到该医生".equals(toast()));
        assertFalse(unknown.isFinishing());

        DoctorAddActivity doctor = found("13900000002");
        assertEquals("李敏", text(doctor, R.id.username));
        assertEquals("护士", text(doctor, R.id.hasimage));
        assertTrue(doctor.findViewById(R.id.hasimage).isShown());
        assertEquals("主管护师", text(doctor, R.id.worktitle));
        assertEquals("术后护理、伤口换药", text(doctor, R.id.personmessage));
        // Hospital and department are joined by a full-width space.
        assertEquals("市第一人民医院　骨科", text(doctor, R.id.school));
    }

    @Test
    public void consultFollowsANewDoctorAndOpensAFollowedOneAtOnce() {
        logIn();
        DoctorAddActivity doctor = found("101");
        doctor.findViewById(R.id.commit).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doc101", chat.getStringExtra("userId"));
        assertTrue(doctor.isFinishing());
        // The conversation row is stored after the chat has started, so the test waits for it.
        waitUntil(() -> DbService.getInstance().selectChatDtoByHxId("doc101") != null);

        // 13900000001 finds doc101 again, now already followed; 咨询 still opens the chat for
        // doc101.
        DoctorAddActivity followed = found("13900000001");
        followed.findViewById(R.id.commit).performClick();
        chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doc101", chat.getStringExtra("userId"));
    }
}

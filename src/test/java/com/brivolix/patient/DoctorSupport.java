package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.DoctorAddActivity;
import com.brivolix.patient.activity.DoctorPayDetailsActivity;
import com.brivolix.patient.service.DbService;

/** Doctors of stubs/server/seed.json and the steps that the doctor, chat and pay tests share. */
abstract class DoctorSupport extends AppTestSupport {

    /** Searches as the "添加医生" entry of the add popup does; returns the search screen. */
    static ClassAddByInputActivity search(String text) {
        ClassAddByInputActivity search = openFromPlus(R.id.add_friend);
        EditText et = search.findViewById(R.id.et);
        shadowOf(search).setCurrentFocus(et);
        et.setText(text);
        search.findViewById(R.id.btn).performClick();
        return search;
    }

    static DoctorAddActivity found(String idOrPhone) {
        search(idOrPhone);
        Intent next = nextStarted();
        assertEquals(DoctorAddActivity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** Follows the doctor as a user does, by 咨询 on the doctor found by id; waits until the conversation is stored. */
    static void follow(String workerId, String hxId) {
        found(workerId).findViewById(R.id.commit).performClick();
        nextStarted();
        waitUntil(() -> DbService.getInstance().selectChatDtoByHxId(hxId) != null);
    }

    /** Opens the consultation screen from the conversation with the doctor and waits until the doctor shows. */
    static DoctorPayDetailsActivity payDetails(String name) {
        openChat(name).findViewById(R.id.tv_addcount).performClick();
        DoctorPayDetailsActivity details = launch(nextStarted());
        waitUntil(() -> details.findViewById(R.id.bottom_layout).isShown());
        return details;
    }
}

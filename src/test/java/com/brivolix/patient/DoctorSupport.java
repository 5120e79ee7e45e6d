package com.brivolix.patient;

import android.content.Intent;

import com.brivolix.patient.activity.DoctorPayDetailsActivity;
import com.brivolix.patient.easemob.task.AsyncGetChatListTask;
import com.brivolix.patient.service.DbService;

import org.robolectric.RuntimeEnvironment;

/** Doctors of stubs/server/seed.json and the server calls that the doctor, chat and pay tests share. */
abstract class DoctorSupport extends AppTestSupport {

    /** Follows the doctor on the server and stores the conversation list, as DoctorAddActivity does. */
    static void follow(String workerId, String hxId) throws Exception {
        server("Chat/attention_add", "id", workerId, "type", "workers");
        new AsyncGetChatListTask().execute();
        waitUntil(() -> DbService.getInstance().selectChatDtoByHxId(hxId) != null);
    }

    /** Opens the consultation screen for a stored conversation and waits until the doctor shows. */
    static DoctorPayDetailsActivity payDetails(String hxId) {
        DoctorPayDetailsActivity details = launch(new Intent(RuntimeEnvironment.getApplication(),
                DoctorPayDetailsActivity.class).putExtra("workerid", hxId));
        waitUntil(() -> details.findViewById(R.id.bottom_layout).isShown());
        return details;
    }
}

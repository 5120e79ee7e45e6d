/*
 * Drives the node-date screen of a lesson, which has three date rows. The first test reaches it
 * straight after adding one lesson; the second reaches it from my lessons list after adding two,
 * with resource "3". A date earlier than the row above shows red. A submit is refused when the
 * dates run backwards or all fall on one day. A lesson that is not yet current asks whether to
 * switch, then stores its dates, closes and sends three refresh broadcasts. A second submit on the
 * now-current lesson closes without asking.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.activity.AboutMeClassActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A lesson's node dates. */
public class ClassTimeSettingTest extends LessonTestSupport {

    @Test
    public void rowsPickerColoursAndTheTwoSubmitErrors() {
        logIn();
        Activity dates = launch(addLessons("100001", 0));
        ViewGroup rows = dates.findViewById(R.id.pLayout);
        assertEquals(3, rows.getChildCount());
        assertEquals("手术", ((TextView) rows.getChildAt(1).findViewById(R.id.setting_time_tv1)).getText().toString());
        // pick returns day(0) the first time and day(10) once row 0 already holds day(10).
        assertEquals(day(0), pick(dates, 0, day(10)));
        assertEquals(day(10), dateRow(dates, 0).getText().toString());
        assertEquals(day(10), pick(dates, 0, day(10)));
        pick(dates, 1, day(5));
        // Day 5 is before row 0's day 10, so row 1 turns red.
        assertEquals(Color.RED, dateRow(dates, 1).getCurrentTextColor());
        pick(dates, 2, day(20));
        dates.findViewById(R.id.btn).performClick();
        assertEquals("每个时间节点不能晚于上个节点", toast());
        // With all three rows on day 10 the order holds and the red goes, but the same-day rule
        // still refuses the submit.
        pick(dates, 1, day(10));
        pick(dates, 2, day(10));
        assertNotEquals(Color.RED, dateRow(dates, 1).getCurrentTextColor());
        dates.findViewById(R.id.btn).performClick();
        assertEquals("3个时间节点不能为同一天", toast());
        assertFalse(dates.isFinishing());
    }

    @Test
    public void submitAsksForTheCurrentLessonStoresTheDatesClosesAndBroadcasts() {
        logIn();
        AboutMeClassActivity mine = launch(addLessons("100001", 0, 1));
        ListView list = mine.findViewById(R.id.listView);
        // The list loads asynchronously, so the test waits until three rows are laid out before
        // clicking one.
        waitUntil(() -> list.getChildCount() == 3);
        Activity dates = openDates(list, 2);
        pick(dates, 0, day(1));
        pick(dates, 1, day(2));
        pick(dates, 2, day(3));
        dates.findViewById(R.id.btn).performClick();
        // The lesson is not the current one, so submit first asks, in a dialog, whether to switch.
        TextView question = dialog().findViewById(R.id.title);
        assertEquals("您是否要切换进入当前课程", question.getText().toString());
        clickText(dialog().getWindow().getDecorView(), "是");
        waitUntil(dates::isFinishing);
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        // Only the last three broadcasts are compared, in the order sent, because earlier steps
        // may have sent others.
        assertEquals(List.of("refresh.classactivity.for.settingtime", "refresh.classfragment.for.settingtime",
                "refresh.homefragment.for.settingtime"), sent.subList(sent.size() - 3, sent.size()));
        // my lessons reloads: the lesson is now the current one, its dates stored; a second submit asks nothing
        waitUntil(() -> list.getChildAt(2).findViewById(R.id.img1).getVisibility() == View.VISIBLE);
        dates = openDates(list, 2);
        assertEquals(day(3), dateRow(dates, 2).getText().toString());
        dates.findViewById(R.id.btn).performClick();
        waitUntil(dates::isFinishing);
    }

    /**
     * Clicks a row of my lessons, checks that the date screen is opened with resource "3" and
     * launches it.
     */
    private static Activity openDates(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Intent next = nextStarted();
        assertEquals("3", next.getStringExtra("resource"));
        return launch(next);
    }
}

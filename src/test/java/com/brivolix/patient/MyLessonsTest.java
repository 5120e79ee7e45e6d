/*
 * Walks the my-lessons list, whose rows are group headers ("当前课程", "已完成", "已取消") each followed by
 * its lessons. rows reads them as one comma-joined string. Lessons move between groups through
 * their dates, a swipe-delete, and a re-add confirmed in a dialog. The list picks up a change made
 * on another screen only after a pull.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.activity.AboutMeClassActivity;
import com.brivolix.patient.activity.ClassAddByInputActivity;

import org.junit.Test;

/** My lessons, grouped by state. */
public class MyLessonsTest extends LessonTestSupport {

    @Test
    public void pullShowsAFinishedLessonSwipeDeleteCancelsAndTappingOffersToAddAgain() {
        logIn();
        // Adding rows 0 and 1 of pack 100001 ends on my lessons, which lists both under the
        // current header.
        AboutMeClassActivity mine = launch(addLessons("100001", 0, 1));
        ListView list = mine.findViewById(R.id.listView);
        waitUntil(() -> rows(list).equals("当前课程,膝关节置换术,腰椎间盘手术"));
        // a lesson added from another screen with its dates past is finished; a pull at the top shows it
        Activity dates = launch(addLessons("100002", 0));
        pick(dates, 0, day(-100));
        pick(dates, 1, day(-60));
        dates.findViewById(R.id.btn).performClick();
        // "否" declines the follow-up offer, so the time screen just finishes.
        clickText(dialog().getWindow().getDecorView(), "否");
        waitUntil(dates::isFinishing);
        drag(list, 0, 400);
        waitUntil(() -> rows(list).equals("当前课程,膝关节置换术,腰椎间盘手术,已完成,剖宫产"));

        drag(list.getChildAt(0), -250, 0);
        // A swipe on a header row leaves its content unmoved.
        assertEquals(0f, ((ViewGroup) list.getChildAt(0)).getChildAt(0).getTranslationX(), 0);
        cancelRow(list, 1);
        waitUntil(() -> rows(list).equals("当前课程,腰椎间盘手术,已完成,剖宫产,已取消,膝关节置换术"));

        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals("您是否要重新添加该课程?", ((TextView) dialog().findViewById(R.id.content)).getText().toString());
        clickText(dialog().getWindow().getDecorView(), "取消");
        // Row 3 is the finished 剖宫产. Re-adding it moves it to the current group, and the now empty
        // "已完成" header goes away.
        list.performItemClick(list.getChildAt(3), 3, 3);
        clickText(dialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> rows(list).equals("当前课程,腰椎间盘手术,剖宫产,已取消,膝关节置换术"));
    }

    @Test
    public void anEmptyListsButtonShowsTheAddClassDialog() {
        AboutMeClassActivity mine = openFromMeTab(logIn(), R.id.setting_layout2);
        View add = mine.findViewById(R.id.btn_empty_retry);
        waitUntil(add::isShown);
        add.performClick();
        assertEquals("添加课程", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        clickText(dialog().getWindow().getDecorView(), "课程码");
        Intent next = nextStarted();
        assertEquals(ClassAddByInputActivity.class.getName(), next.getComponent().getClassName());
        // From the empty list, the input screen gets source "4".
        assertEquals("4", next.getStringExtra("source"));
    }

    /** The texts of the list's rows: a header's title or a lesson's name. */
    private static String rows(ListView list) {
        // Only rows that are laid out as children count. A row with neither text view fails with a
        // NullPointerException.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv1);
            if (name == null) {
                name = list.getChildAt(i).findViewById(R.id.layout1_tv1);
            }
            b.append(i == 0 ? "" : ",").append(name.getText());
        }
        return b.toString();
    }
}

/*
 * Checks that ClassSelectActivity counts ticked lessons, refuses a submit with none ticked and
 * sends a single added lesson of pack 100001 to its date screen.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brivolix.patient.activity.ClassSelectActivity;
import com.brivolix.patient.activity.ClassTimeSettingActivity;
import com.brivolix.patient.dto.LessonDto;

import org.junit.Test;

/** Ticking a pack's lessons and adding them. */
public class ClassSelectTest extends LessonTestSupport {

    @Test
    public void tickingCountsNoneIsRefusedAndOneLessonOpensItsDates() {
        logIn();
        ClassSelectActivity select = openPack("100001");
        TextView count = select.findViewById(R.id.tv);
        tick(select, 0);
        tick(select, 1);
        assertEquals("已选 2 个课程", count.getText().toString());
        // Ticking a ticked lesson unticks it, so the count goes 2, 1, 0.
        tick(select, 0);
        assertEquals("已选 1 个课程", count.getText().toString());
        tick(select, 1);
        assertEquals("已选 0 个课程", count.getText().toString());
        select.findViewById(R.id.btn).performClick();
        assertEquals("请选择课程", toast());

        // Index 1 picks the pack's second lesson, lessonId "2"; the next screen gets it as "dto"
        // with resource "1".
        Intent next = addLessons("100001", 1);
        assertEquals(ClassTimeSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("resource"));
        LessonDto lesson = (LessonDto) next.getSerializableExtra("dto");
        assertEquals("2", lesson.lessonId);
        assertEquals("腰椎间盘手术", lesson.name);
    }
}

package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivolix.patient.activity.ClassSelectActivity;
import com.brivolix.patient.util.DateUtil;
import com.brivolix.patient.view.TimePickerDialog;


/** The lesson screens' steps that several lesson tests pass through, each done as a user does it. */
abstract class LessonTestSupport extends AppTestSupport {

    /** Enters the pack code on the add-class screen, opened from the "+" popup; returns the selection. */
    static ClassSelectActivity openPack(String code) {
        Activity input = openFromPlus(R.id.add_class);
        ((EditText) input.findViewById(R.id.et)).setText(code);
        input.findViewById(R.id.btn).performClick();
        return launch(nextStarted());
    }

    static void tick(ClassSelectActivity select, int row) {
        ListView list = select.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** Ticks these rows of the pack and adds them through the declaration; returns the screen the app opens next. */
    static Intent addLessons(String code, int... rows) {
        ClassSelectActivity select = openPack(code);
        for (int row : rows) {
            tick(select, row);
        }
        select.findViewById(R.id.btn).performClick();
        assertEquals("声明", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        clickText(dialog().getWindow().getDecorView(), "确定添加");
        return nextStarted();
    }

    /** The date row of a ClassTimeSettingActivity. */
    static TextView dateRow(Activity dates, int row) {
        return ((ViewGroup) dates.findViewById(R.id.pLayout)).getChildAt(row).findViewById(R.id.setting_time_tv2);
    }

    /** Taps a date row, turns the picker's wheels to the date and presses OK; returns the date the picker opened at. */
    static String pick(Activity dates, int row, String date) {
        ((ViewGroup) dates.findViewById(R.id.pLayout)).getChildAt(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        String opened = picker.getSelectedDate();
        ViewGroup wheels = picker.findViewById(R.id.date_picker);
        String[] ymd = date.split("-");
        int[] values = {Integer.parseInt(ymd[0]) - 1970, Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]) - 1};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        picker.findViewById(R.id.ok).performClick();
        return opened;
    }

    /** Swipes a lesson row of my lessons to the left and clicks the delete button that it shows. */
    static void cancelRow(ListView list, int row) {
        drag(list.getChildAt(row), -250, 0);
        View delete = ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(0);
        assertTrue(delete.getTranslationX() == 0 && delete.isShown());
        delete.performClick();
    }

    /** The date row text of the day today + offset. */
    static String day(int offset) {
        return DateUtil.TimeStamp2Date(DateUtil.getTimeStamp(offset));
    }
}

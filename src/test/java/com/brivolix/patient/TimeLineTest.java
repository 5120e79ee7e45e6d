/*
 * Sets dates for a lesson's nodes and checks that the timeline lists each article under a computed
 * date and a day description. It then checks that tapping a row opens that article's page. Last,
 * the edit mark reopens the date screen, and the new dates it saves redraw the list. Every
 * expected date comes from today's date, so the test holds whatever day it runs.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.activity.ClassTimeLineActivity;
import com.brivolix.patient.activity.ClassTimeSettingActivity;
import com.brivolix.patient.activity.WebViewActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A lesson's article timeline. */
public class TimeLineTest extends LessonTestSupport {

    @Test
    public void articlesNearTheirNodesShowDatesAndDaysOpenTheirPagesAndTheEditMarkResetsTheDates() {
        logIn();
        Activity dates = launch(addLessons("100001", 0));
        pick(dates, 0, day(3));
        pick(dates, 1, day(5));
        pick(dates, 2, day(10));
        dates.findViewById(R.id.btn).performClick();
        waitUntil(dates::isFinishing);

        View home = HomeTest.home(mainScreen);
        waitUntil(() -> "膝关节置换术".equals(text(home, R.id.home_bottom_item2_tv1)));
        home.findViewById(R.id.home_top_right_settime).performClick();
        ClassTimeLineActivity line = launch(nextStarted());
        ListView list = (ListView) ((ViewGroup) line.findViewById(R.id.lv)).getChildAt(0);
        waitUntil(() -> list.getCount() > 1);
        // Each row's date is its node's date plus an offset: three days before admission on day 3
        // is today, the day before surgery on day 5 is day 4, and fourteen days after discharge on
        // day 10 is day 24.
        assertEquals("今天 入院前三天," + date(3) + " 入院当天," + date(4) + " 手术前一天," + date(5) + " 手术当天,"
                + date(7) + " 手术后第二天," + date(10) + " 出院当天," + date(24) + " 出院后第十四天,"
                + date(40) + " 出院后第三十天", rows(list));

        // The third child is clicked with position and id 2; the page it opens carries the
        // article's title and a URL ending in its article id.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("入院须知", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/article/12"));

        list.getChildAt(2).findViewById(R.id.edit).performClick();
        Intent edit = nextStarted();
        assertEquals(ClassTimeSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("4", edit.getStringExtra("resource"));
        dates = launch(edit);
        assertEquals(day(3), dateRow(dates, 0).getText().toString());
        // Moving the first date from day 3 to today shifts the dependent rows: the row that was
        // today becomes three days ago.
        pick(dates, 0, day(0));
        dates.findViewById(R.id.btn).performClick();
        // Changed dates are saved only after the dialog is confirmed with "是".
        clickText(dialog().getWindow().getDecorView(), "是");
        waitUntil(() -> rows(list).startsWith(date(-3) + " 入院前三天,今天 入院当天,"));
    }

    /** The date and day description of each row, as the list draws them. */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        // Starting at the header count skips header rows, and getView with no view to reuse builds
        // each row fresh, so rows off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            b.append(b.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.date)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.date_desc)).getText());
        }
        return b.toString();
    }

    private static String date(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // The pattern has no zero padding, so March 5 formats as 3月5日, as the list prints dates.
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(c.getTime());
    }
}

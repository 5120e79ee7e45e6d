/*
 * Drives the home tab of the main screen through taps, swipes and pulls, first with no lesson and
 * then with lesson 3 from pack 100002. logInWithLesson builds that lesson through the class-code
 * and time screens, so each lesson test starts with surgery today and home showing "今天手术" at 50.
 * Day changes and reloads finish later than the tap, so showsDay waits until the header date, the
 * day text and the percent all match together. home returns the view of the fragment tagged
 * "home", which other tests reuse.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivolix.patient.activity.AboutMeNotificationActivity;
import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.ClassAddByQrCodeActivity;
import com.brivolix.patient.activity.ClassTimeLineActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.WebViewActivity;
import com.brivolix.patient.util.DateUtil;

import org.junit.Test;

/** The home tab with and without a lesson, its day moves, entries and reloads. */
public class HomeTest extends LessonTestSupport {

    /**
     * With no lesson, the model1 entry opens the "添加课程" dialog. Its "扫一扫" button closes it and
     * starts the QR screen, each day control shows the no-lesson notice, and "课程码" starts the
     * input screen with source "1".
     */
    @Test
    public void withoutALessonTheEntriesAndDayButtonsShowTheAddClassDialogWhoseButtonsOpenTheAddScreens() {
        View home = home(logIn());
        home.findViewById(R.id.home_bottom_layout_model1_item1).performClick();
        assertNotNull(findText(dialog().getWindow().getDecorView(), "添加课程"));
        clickText(dialog().getWindow().getDecorView(), "扫一扫");
        assertFalse(dialog().isShowing());
        assertEquals(ClassAddByQrCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The dialog is looked up again after every click, so each check reads the dialog that
        // click opened.
        for (int id : new int[] {R.id.beforeday, R.id.afterday, R.id.home_top_right_settime}) {
            home.findViewById(id).performClick();
            assertNotNull(findText(dialog().getWindow().getDecorView(), "您还没有课程,请先添加课程"));
        }
        home.findViewById(R.id.home_bottom_layout_model1_item1).performClick();
        clickText(dialog().getWindow().getDecorView(), "课程码");
        Intent input = nextStarted();
        assertEquals(ClassAddByInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("1", input.getStringExtra("source"));
    }

    @Test
    public void aLessonDayShowsItsTitlePercentDateTextAndItemsAndItsEntriesOpenTheirScreens() throws Exception {
        View home = home(logInWithLesson());
        assertEquals(DateUtil.getDataString(0), text(home, R.id.head_layout_tv));
        waitUntil(() -> "50".equals(text(home, R.id.home_top_tv1)));
        Canvas canvas = new Canvas();
        home.findViewById(R.id.home_top_progress).draw(canvas);
        // The second arc drawn, index 1, sweeps 180 degrees. That is 50 percent of a full
        // 360-degree circle, which agrees with the "50" text.
        assertEquals(180f, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals("今天手术", text(home, R.id.home_top_tv2));
        assertEquals("剖宫产", text(home, R.id.home_bottom_item2_tv1));

        ListView items = home.findViewById(R.id.home_bottom_item2_listview);
        assertEquals(1, items.getCount());
        View row = items.getChildAt(0);
        assertNotNull(findText(row, "手术当天"));
        // The lesson has one item row. Tapping it starts WebViewActivity with the row's text as
        // title and a URL ending in its article path.
        items.performItemClick(row, 0, 0);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("手术当天", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/article/32"));
        Activity page = launch(web);
        WebView view = page.findViewById(R.id.web);
        assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        // A page title from the web client leaves the header on the title the intent carried.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "诊所");
        assertEquals("手术当天", text(page, R.id.head_layout_tv));

        // With a lesson, the control that showed the notice opens the time line instead, passing
        // lesson id "3" and the lesson's name.
        home.findViewById(R.id.home_top_right_settime).performClick();
        Intent line = nextStarted();
        assertEquals(ClassTimeLineActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("3", line.getStringExtra("lessonid"));
        assertEquals("剖宫产", line.getStringExtra("lessonname"));

        for (int id : new int[] {R.id.home_bottom_item2_img, R.id.home_bottom_item2_tv2}) {
            home.findViewById(id).performClick();
            Intent reminders = nextStarted();
            assertEquals(AboutMeNotificationActivity.class.getName(), reminders.getComponent().getClassName());
            Activity screen = launch(reminders);
            assertNotNull(findText(screen.getWindow().getDecorView(), "没有提醒内容"));
        }
    }

    @Test
    public void dayButtonsSwipesBackToTodayPullAndTheDeleteBroadcastLoadTheirDay() throws Exception {
        MainActivity main = logInWithLesson();
        View home = home(main);
        // afterday moves to day +1, where the percent is 51 and the back-to-today control appears.
        home.findViewById(R.id.afterday).performClick();
        showsDay(home, 1, "手术后第1天", "51");
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_top_left_back).getVisibility());
        // A 200 px drag to the right moves a day back, to today, and hides the back control; a
        // drag of -200 px moves forward again.
        drag(home.findViewById(R.id.home_top_layout), 200, 0);
        showsDay(home, 0, "今天手术", "50");
        assertEquals(View.GONE, home.findViewById(R.id.home_top_left_back).getVisibility());
        drag(home.findViewById(R.id.home_top_layout), -200, 0);
        showsDay(home, 1, "手术后第1天", "51");
        home.findViewById(R.id.home_top_left_back).performClick();
        showsDay(home, 0, "今天手术", "50");
        // beforeday from today reaches day -1, showing "距离手术还有1天" at 48, and on that day tv3 is
        // visible.
        home.findViewById(R.id.beforeday).performClick();
        showsDay(home, -1, "距离手术还有1天", "48");
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottom_item2_tv3).getVisibility());

        // The server now puts surgery yesterday, but home keeps its old texts until a 600 px pull
        // reloads. After the reload, day -1 is the surgery day, so it reads "今天手术" at 50.
        setNodes(-36, -1);
        drag(home.findViewById(R.id.home_top_layout), 0, 600);
        showsDay(home, -1, "今天手术", "50");

        // my lessons: a cancel takes the lesson off home, back at today; adding it again brings it back
        ListView mine = openFromMeTab(main, R.id.setting_layout2).findViewById(R.id.listView);
        waitUntil(() -> mine.getChildCount() == 2);
        cancelRow(mine, 1);
        View noLesson = home.findViewById(R.id.home_bottom_layout_model1_item1);
        // Home reacts to the cancel without a pull: it shows the no-lesson entry and goes back to
        // today's date.
        waitUntil(() -> noLesson.getVisibility() == View.VISIBLE);
        assertEquals(DateUtil.getDataString(0), text(home, R.id.head_layout_tv));
        waitUntil(() -> findText(mine, "已取消") != null);
        // Row 1 is now the cancelled lesson below "已取消", and confirming the re-add offer brings it
        // back to home.
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        clickText(dialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> noLesson.getVisibility() != View.VISIBLE);
        assertEquals("剖宫产", text(home, R.id.home_bottom_item2_tv1));
    }

    /**
     * Logs in and adds lesson 3 (pack 100002) through the class-code screens, which open its time screen; a
     * pull on home shows the lesson without dates. Its node dates (admission 35 days ago, surgery today) are
     * then set on the time screen, which has home show the day.
     */
    private static MainActivity logInWithLesson() throws Exception {
        MainActivity main = logIn();
        // Row 0 of pack 100002 is lesson 3. The time screen is launched here, but its dates stay
        // empty until the picks below.
        Activity dates = launch(addLessons("100002", 0));
        View home = home(main);
        // A 600 px pull makes home load the newly added lesson, which asks for its time while it
        // has no dates.
        drag(home.findViewById(R.id.home_top_layout), 0, 600);
        waitUntil(() -> "请设置课程时间".equals(text(home, R.id.home_top_tv2)));
        assertEquals("剖宫产", text(home, R.id.home_bottom_item2_tv1));
        pick(dates, 0, day(-35));
        pick(dates, 1, day(0));
        dates.findViewById(R.id.btn).performClick();
        waitUntil(() -> "今天手术".equals(text(home, R.id.home_top_tv2)));
        return main;
    }

    /**
     * Sets lesson 3's node dates directly on the server as two comma-joined timestamps, admission
     * first and then surgery, each a day offset from today. For example, setNodes(-36, -1) puts
     * surgery yesterday. The answer must carry status "1".
     */
    private static void setNodes(int admission, int surgery) throws Exception {
        assertEquals("1", server("lesson/set_node", "lesson_id", "3", "default", "1",
                "node_dates", DateUtil.getTimeStamp(admission) + "," + DateUtil.getTimeStamp(surgery)).getString("status"));
    }

    /**
     * All three conditions must hold in the same poll, so a reload that has changed only the date
     * does not pass.
     */
    private static void showsDay(View home, int day, String dateText, String percent) {
        waitUntil(() -> DateUtil.getDataString(day).equals(text(home, R.id.head_layout_tv))
                && dateText.equals(text(home, R.id.home_top_tv2)) && percent.equals(text(home, R.id.home_top_tv1)));
    }

    /**
     * If no fragment is tagged "home", this call fails with a NullPointerException.
     */
    static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }
}

/*
 * Checks the main screen's three tab fragments, found by the tags "home", "service" and "me". They
 * are shown one at a time as the tab buttons are clicked, and the selected button takes a
 * different text color from the others. The back key moves the task to the background without
 * finishing it. The 我的 rows and the "+" popup entries are each checked by the class name of the
 * activity they start, and for the popup also by the source extra.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivolix.patient.activity.AboutMeClassActivity;
import com.brivolix.patient.activity.AboutMeNotificationActivity;
import com.brivolix.patient.activity.AboutMeSettingActivity;
import com.brivolix.patient.activity.AboutMeUserCenterActivity;
import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.ClassAddByQrCodeActivity;
import com.brivolix.patient.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs, its back key, the 我的 tab's rows and the home tab's "+" popup. */
public class MainScreenTest extends AppTestSupport {

    @Test
    public void tabsShowTheirFragmentAndBackMovesTheAppToTheBackground() {
        MainActivity main = logIn();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        Fragment service = main.getSupportFragmentManager().findFragmentByTag("service");
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(home.getView().isShown());
        // Right after login only home is shown.
        assertFalse(service.getView().isShown() || me.getView().isShown());
        main.findViewById(R.id.btn_service).performClick();
        waitUntil(() -> service.getView().isShown() && !home.getView().isShown() && !me.getView().isShown());
        // The selected tab's text color is 0xff3a8ee6, and an unselected tab's is 0xff999999.
        assertEquals(0xff3a8ee6, ((TextView) main.findViewById(R.id.btn_service)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) main.findViewById(R.id.btn_home)).getCurrentTextColor());
        meTab(main);
        assertFalse(service.getView().isShown() || home.getView().isShown());
        main.findViewById(R.id.btn_home).performClick();
        waitUntil(() -> home.getView().isShown() && !service.getView().isShown() && !me.getView().isShown());

        // Back on the main screen moves the task back rather than finishing the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirScreens() {
        MainActivity main = logIn();
        assertEquals(user().nickname, text(meTab(main), R.id.setting_layout1_tv));
        // Each pair holds a 我的 row id and the screen that row's click must start.
        Object[][] rows = {{R.id.setting_layout1, AboutMeUserCenterActivity.class}, {R.id.setting_layout2, AboutMeClassActivity.class},
                {R.id.setting_layout3, AboutMeNotificationActivity.class}, {R.id.setting_layout4, AboutMeSettingActivity.class}};
        for (Object[] row : rows) {
            meTab(main).findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void thePlusPopupOpensTheQrScreenTheClassCodeScreenAndTheFriendSearch() {
        MainActivity main = logIn();
        // Each entry holds the popup button, the screen it starts and the expected source. The
        // scan entry passes null, "add class" passes "0" and "add friend" passes "5", and the last
        // two open the same input screen.
        Object[][] entries = {{R.id.scan_code, ClassAddByQrCodeActivity.class, null},
                {R.id.add_class, ClassAddByInputActivity.class, "0"}, {R.id.add_friend, ClassAddByInputActivity.class, "5"}};
        for (Object[] entry : entries) {
            // The popup is reopened each round, because every click on an entry closes it.
            HomeTest.home(main).findViewById(R.id.head_layout_right).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById((Integer) entry[0]).performClick();
            assertFalse(pop.isShowing());
            Intent next = nextStarted();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry[2], next.getStringExtra("source"));
        }
    }
}

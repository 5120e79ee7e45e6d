/*
 * Runs the loading screen under each stored state. A freshly created database, whose isFirst is
 * "0", leads to the guide, and the guide's button stores "1" and opens login with source "0". With
 * "1" already stored, the launch goes straight to login. A stored minVersion above the app's
 * version stops the launch behind a dialog instead.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivolix.patient.activity.GuideActivity;
import com.brivolix.patient.activity.LoadingActivity;
import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.service.DbService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launch path of a fresh install and of a second launch, and the version gate. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void freshInstallCopiesTheDatabaseAndOpensTheGuideAfterTheSplash() throws Exception {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("zyb.db");
        assertTrue(DbService.getInstance().getDataBase());
        // Deleting the zyb.db file makes getDataBase report false, and createDataBase makes the
        // file again with isFirst set to "0".
        assertTrue(db.delete());
        assertFalse(DbService.getInstance().getDataBase());
        DbService.getInstance().createDataBase();
        assertEquals("0", DbService.getInstance().getConfigItem("isFirst"));
        launch(LoadingActivity.class);
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideButtonStoresIsFirstAndOpensLogin() {
        launch(LoadingActivity.class);
        Activity guide = launch(nextStarted());
        guide.findViewById(R.id.btn).performClick();
        assertEquals("1", DbService.getInstance().getConfigItem("isFirst"));
        Intent next = nextStarted();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("source"));
        // The guide finishes itself after it starts login.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void secondLaunchGoesStraightToLogin() {
        DbService.getInstance().modifyConfigItem("isFirst", "1");
        launch(LoadingActivity.class);
        assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void minVersionAboveTheAppBlocksTheLaunchAndExitCloses() {
        // With "1.0.1" stored, the launch shows a dialog. "退出" finishes the loading screen, and
        // the null next activity shows that nothing was started.
        DbService.getInstance().addConfigItem("minVersion", "1.0.1");
        Activity loading = launch(LoadingActivity.class);
        assertTrue(dialog().isShowing());
        clickText(dialog().getWindow().getDecorView(), "退出");
        assertTrue(loading.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

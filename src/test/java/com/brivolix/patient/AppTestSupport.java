package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.activity.LoadingActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.easemob.ui.ChatActivity;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.util.HttpUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), which it starts once for
 * the test run on the port that the app's settings name, logging to target/server-test.log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    static final File SERVER_LOG = new File("target/server-test.log");

    @BeforeClass
    public static void startServer() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/settings.properties")) {
            settings.load(in);
        }
        URI api = URI.create(settings.getProperty("base_path"));
        int port = api.getPort();
        if (listening(api.getHost(), port)) {
            return;
        }
        Process server = new ProcessBuilder("java", "stubs/server/Server.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!listening(api.getHost(), port)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                fail("the backend stand-in did not start: " + Files.readString(SERVER_LOG.toPath()));
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(String host, int port) {
        try (Socket ignored = new Socket(host, port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last SMS code that the server printed for this phone, or null. */
    protected static String smsCode(String phone) {
        try {
            Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)")
                    .matcher(new String(Files.readAllBytes(SERVER_LOG.toPath()), StandardCharsets.UTF_8));
            String code = null;
            while (m.find()) {
                code = m.group(1);
            }
            return code;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number that no earlier test used, as the server keeps its users for its whole run. */
    protected static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** The main screen of the last logIn(). */
    protected static MainActivity mainScreen;

    /** Starts the app on a fresh install, as a phone does, and follows the guide to the login screen. */
    protected static UserLoginActivity openLogin() {
        launch(LoadingActivity.class);
        Activity guide = launch(nextStarted());
        guide.findViewById(R.id.btn).performClick();
        return launch(nextStarted());
    }

    /**
     * Logs a new user in from the start through the login screen, as a user does, and returns the
     * MainActivity that the login opens.
     */
    protected static MainActivity logIn() {
        String phone = newPhone();
        UserLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.user_login_phone_et)).setText(phone);
        login.findViewById(R.id.user_code_btn).performClick();
        waitUntil(() -> smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.user_login_code_et)).setText(smsCode(phone));
        login.findViewById(R.id.user_login_btn).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return mainScreen = launch(main);
    }

    /** Clicks an entry of the home tab's "+" popup on the main screen and returns the screen that it opens. */
    protected static <T extends Activity> T openFromPlus(int entry) {
        tab(mainScreen, R.id.btn_home, "home").findViewById(R.id.head_layout_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return launch(nextStarted());
    }

    /** Opens the conversation with this name from the 服务 tab of the main screen. */
    protected static ChatActivity openChat(String name) {
        View service = tab(mainScreen, R.id.btn_service, "service");
        waitUntil(() -> findText(service, name) != null);
        ListView list = service.findViewById(R.id.listView);
        int position = list.getPositionForView(findText(list, name));
        list.performItemClick(list.getChildAt(position), position, position);
        return launch(nextStarted());
    }

    /** The view of the main screen's tab with this fragment tag, shown by a click on its tab button. */
    private static View tab(MainActivity main, int button, String tag) {
        main.findViewById(button).performClick();
        View view = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        waitUntil(view::isShown);
        return view;
    }

    /** The 我的 tab's view, shown by a click on its tab button. */
    protected static View meTab(MainActivity main) {
        return tab(main, R.id.btn_setting, "me");
    }

    /** Clicks a row of the 我的 tab and returns the screen that it opens. */
    protected static <T extends Activity> T openFromMeTab(MainActivity main, int row) {
        meTab(main).findViewById(row).performClick();
        return launch(nextStarted());
    }

    /** Runs the main looper, in steps of simulated time, until the condition holds (15 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view that shows this text in the tree. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The logged-in user as the app stores it. */
    protected static UserDto user() {
        return DbService.getInstance().selectOneUserDto(DbService.getInstance().getConfigItem("uid"));
    }

    /** The server's reply to the route (k, v pairs follow it), asked as the logged-in user. */
    protected static JSONObject server(String route, String... kv) throws Exception {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("s", route);
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        map.put("device_code", Constant.DEVICE_CODE);
        map.put("token", user().token);
        return new JSONObject(HttpUtils.httpGetQuery(Constant.getBasePath(), map));
    }

    /** Drags a finger from the middle of the view by (dx, dy), through the window's whole view tree. */
    protected static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The phone's media scanner, which Robolectric lacks: Android asks it for the content Uri of a camera
     * photo's file (EXTRA_OUTPUT) when the camera intent leaves the app. Set it up before such an intent.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

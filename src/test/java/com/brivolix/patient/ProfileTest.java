/*
 * Covers the profile screen opened from the 我的 tab and the screens it opens for avatar, name, sex,
 * region and QR code. Native graphics mode is used so that bitmaps hold real pixels. Each test
 * changes a value as the user would and, when it launched a child screen itself, feeds that
 * screen's result back with receiveResult. It then checks the stored user, the server copy through
 * serverUser, and the 我的 tab. png writes solid red images whose size and color the checks
 * recognise, and decode reads a QR code back out of a drawable.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.UserForQrCodeActivity;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.view.CommonDialog;
import com.brivolix.patient.view.ImageTextLayout;
import com.brivolix.patient.view.UserCenterUpdateDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The profile screen, opened from the 我的 tab, and the screens it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestSupport {

    /**
     * Values put into the stored user before the profile opens are shown there: "f" as "女", region
     * ids 9, 10 and 11 as three names joined by two spaces, and the 40 by 30 file as the avatar.
     */
    @Test
    public void profileShowsTheStoredAvatarNameSexPhoneAndRegion() throws Exception {
        MainActivity main = logIn();
        UserDto user = user();
        user.userSex = "f";
        user.province = "9";
        user.city = "10";
        user.area = "11";
        user.userPic = Uri.fromFile(png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png"), 40, 30)).toString();
        DbService.getInstance().insertUserInfo(user);
        Activity profile = openFromMeTab(main, R.id.setting_layout1);
        assertEquals(user.nickname, text(profile, R.id.usercenter_layout2_tv));
        assertEquals("女", text(profile, R.id.usercenter_layout3_tv));
        assertEquals(user.phoneNumber, text(profile, R.id.usercenter_layout4_tv));
        assertEquals("浙江省  杭州市  西湖区", text(profile, R.id.usercenter_layout6_tv));
        ImageView avatar = profile.findViewById(R.id.usercenter_layout1_img);
        // The avatar loads after the screen opens, so its width is awaited before the height is
        // checked.
        waitUntil(() -> bitmap(avatar.getDrawable()).getWidth() == 40);
        assertEquals(30, bitmap(avatar.getDrawable()).getHeight());
    }

    @Test
    public void avatarFromTheAlbumIsClippedUploadedStoredAndShownOnTheTabAndFromTheCameraCanBeCancelled() throws Exception {
        MainActivity main = logIn();
        Activity profile = openFromMeTab(main, R.id.setting_layout1);
        // The album: the test plays the gallery app and answers with a file Uri.
        Intent album = pick(profile, R.id.item_popupwindows_Photo);
        // The album button asks for content with ACTION_GET_CONTENT, and the test answers with a
        // 90 by 60 red file.
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.png"), 90, 60);
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The profile does not use the picked file directly; it starts the clip screen with the
        // file's path.
        Intent toClip = nextStarted();
        assertEquals(picked.getPath(), toClip.getStringExtra("path"));
        Activity clip = launch(toClip);
        // Clipping waits until the clip layout has a width, so the crop is taken from a laid-out
        // view.
        waitUntil(() -> clip.findViewById(R.id.id_clipImageLayout).getWidth() > 0);
        clip.findViewById(R.id.id_action_clip).performClick();
        waitUntil(clip::isFinishing);
        Intent clipped = shadowOf(clip).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        File square = new File(clipped.getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(square.getPath());
        // The clipped image is saved as a non-empty square even though the input was 90 by 60.
        assertTrue(saved.getWidth() > 0 && saved.getWidth() == saved.getHeight());

        shadowOf(profile).receiveResult(toClip, Activity.RESULT_OK, clipped);
        // Feeding the clip result back makes the profile show the square image at once.
        assertEquals(saved.getWidth(), bitmap(((ImageView) profile.findViewById(R.id.usercenter_layout1_img)).getDrawable()).getWidth());
        // The upload is done once the stored user has a picture URL.
        waitUntil(() -> !user().userPic.isEmpty());
        ImageView tabAvatar = meTab(main).findViewById(R.id.setting_layout1_img);
        // The tab loads the avatar from that URL, so the test waits until the centre pixel is red,
        // the color png painted.
        waitUntil(() -> {
            Bitmap shown = bitmap(tabAvatar.getDrawable());
            int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            return Color.red(px) > 200 && Color.green(px) < 50;
        });
        try (InputStream in = new URL(user().userPic).openStream()) {
            // The file behind the stored URL holds exactly the clipped bytes, and the server
            // records the same URL as the icon.
            assertArrayEquals(Files.readAllBytes(square.toPath()), in.readAllBytes());
        }
        assertEquals(user().userPic, serverUser().getString("userIcon"));

        // The camera: the test writes the photo to EXTRA_OUTPUT; cancel on the clip screen goes back.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // A content provider is registered under the MediaStore authority before this camera
        // button is pressed, and the button starts an image capture.
        Intent camera = pick(profile, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT. The test writes a 60 by 80
        // photo there and returns no data, so the clip screen gets that file's path.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(photo, 60, 80);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent toClipPhoto = nextStarted();
        assertEquals(photo.getPath(), toClipPhoto.getStringExtra("path"));
        Activity photoClip = launch(toClipPhoto);
        // Cancel on the clip screen finishes it with RESULT_CANCELED.
        photoClip.findViewById(R.id.id_action_cancle).performClick();
        assertTrue(photoClip.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photoClip).getResultCode());
    }

    @Test
    public void nameScreenLimitsTheInputRefusesEmptyAndSavesTheNameWhichTheTabShows() throws Exception {
        MainActivity main = logIn();
        Activity profile = openFromMeTab(main, R.id.setting_layout1);
        String name = user().nickname;
        profile.findViewById(R.id.usercenter_layout2).performClick();
        Intent it = nextStarted();
        Activity info = launch(it);
        EditText et = info.findViewById(R.id.update_username_et);
        assertEquals(name, et.getText().toString());
        // The clear button empties the field, and saving an empty name is refused with a toast.
        info.findViewById(R.id.update_username_img).performClick();
        info.findViewById(R.id.head_layout_right).performClick();
        assertEquals("用户名不能为空", toast());
        // typed one char at a time: a char of 128 or more counts 2 of the 32 units
        for (char c : ("a" + "中".repeat(16) + "b").toCharArray()) {
            // Worked case: "a" uses 1 unit and each "中" uses 2, so fifteen of them reach 31. The
            // sixteenth would need 33 and is dropped, while the final "b" fits at 32.
            et.getText().append(c);
        }
        assertEquals("a" + "中".repeat(15) + "b", et.getText().toString());
        et.setText("");
        // Forty ASCII characters appended at once are cut to 32.
        et.getText().append("x".repeat(40));
        assertEquals(32, et.length());

        et.setText("");
        et.getText().append("小明");
        info.findViewById(R.id.head_layout_right).performClick();
        waitUntil(info::isFinishing);
        assertEquals("小明", user().nickname);
        assertEquals("小明", serverUser().getString("username"));
        // The name screen's result is handed to the profile as on a return, which updates the name
        // row.
        shadowOf(profile).receiveResult(it, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("小明", text(profile, R.id.usercenter_layout2_tv));
        View tab = meTab(main);
        // The tab picks up the new name by itself, some time later.
        waitUntil(() -> "小明".equals(text(tab, R.id.setting_layout1_tv)));
    }

    @Test
    public void sexScreenSavesTheFirstChoiceOfAnUnsetSexAndTheSameOneAgainJustCloses() throws Exception {
        Activity profile = openFromMeTab(logIn(), R.id.setting_layout1);
        profile.findViewById(R.id.usercenter_layout3).performClick();
        Intent it = nextStarted();
        // An unset sex is sent as an empty string.
        assertEquals("", it.getStringExtra("sex"));
        Activity first = launch(it);
        // Layout 2 chooses "女". The screen finishes with a result, and the stored sex and the
        // server's sex both become "f".
        first.findViewById(R.id.update_sex_layout2).performClick();
        assertTrue(first.isFinishing());
        shadowOf(profile).receiveResult(it, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        assertEquals("女", text(profile, R.id.usercenter_layout3_tv));
        waitUntil(() -> "f".equals(user().userSex));
        assertEquals("f", serverUser().getString("sex"));

        profile.findViewById(R.id.usercenter_layout3).performClick();
        Intent again = nextStarted();
        assertEquals("f", again.getStringExtra("sex"));
        Activity same = launch(again);
        // With "f" set, image 2 is enabled and image 1 is not, which marks the current choice.
        assertTrue(same.findViewById(R.id.update_sex_img2).isEnabled());
        assertFalse(same.findViewById(R.id.update_sex_img1).isEnabled());
        // Choosing the current sex again finishes with RESULT_CANCELED, so nothing is saved.
        same.findViewById(R.id.update_sex_layout2).performClick();
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
    }

    @Test
    public void regionListsGoDownTheLevelsMarkTheCurrentOnesAndALastLevelPickIsShownSentAndStored() throws Exception {
        MainActivity main = logIn();
        UserDto user = user();
        user.province = "9";
        user.city = "10";
        user.area = "11";
        DbService.getInstance().insertUserInfo(user);
        Activity profile = openFromMeTab(main, R.id.setting_layout1);
        profile.findViewById(R.id.usercenter_layout6).performClick();
        Activity provinces = launch(nextStarted());
        ListView list = provinces.findViewById(R.id.listView);
        // The province list has three rows. The current province, 浙江省, shows the mark icon and an
        // arrow, while 广东省 shows no mark icon.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(View.GONE, row(list, "广东省").findViewById(R.id.city_layout_icon).getVisibility());
        assertEquals(View.VISIBLE, row(list, "浙江省").findViewById(R.id.city_layout_icon).getVisibility());
        assertEquals(View.VISIBLE, row(list, "浙江省").findViewById(R.id.ic_right_arrow).getVisibility());

        Intent toCities = clickRow(provinces, "广东省");
        // The city screen gets the picked province's id as parentId, here "2".
        assertEquals("2", toCities.getStringExtra("parentId"));
        Activity cities = launch(toCities);
        Intent toAreas = clickRow(cities, "深圳市");
        Activity areas = launch(toAreas);
        ListView last = areas.findViewById(R.id.listView);
        waitUntil(() -> last.getChildCount() == 2);
        // Area rows are the last level and show no arrow.
        assertEquals(View.GONE, row(last, "南山区").findViewById(R.id.ic_right_arrow).getVisibility());
        // A last-level pick finishes the area screen at once rather than starting another list.
        clickRow(areas, "南山区");
        assertTrue(areas.isFinishing());
        // As on a device, the profile takes the broadcast before the upper lists get their results and close.
        waitUntil(() -> "广东省  深圳市  南山区".equals(text(profile, R.id.usercenter_layout6_tv)));
        // Each upper list closes when it gets an OK result from the list below it.
        shadowOf(cities).receiveResult(toAreas, Activity.RESULT_OK, null);
        shadowOf(provinces).receiveResult(toCities, Activity.RESULT_OK, null);
        assertTrue(cities.isFinishing() && provinces.isFinishing());
        // The pick is stored as province 2, city 6 and area 8, and the server holds the same ids.
        waitUntil(() -> "8".equals(user().area));
        assertEquals("2", user().province);
        assertEquals("6", user().city);
        assertEquals("2,6,8", serverUser().getString("province") + "," + serverUser().getString("city") + ","
                + serverUser().getString("area"));
    }

    @Test
    public void myQrShowsTheUsersQrImageAndId() throws Exception {
        Activity profile = openFromMeTab(logIn(), R.id.setting_layout1);
        profile.findViewById(R.id.usercenter_layout5).performClick();
        Intent it = nextStarted();
        assertEquals(UserForQrCodeActivity.class.getName(), it.getComponent().getClassName());
        Activity qr = launch(it);
        String uid = user().uid;
        // The QR screen shows the uid as text and encodes the same uid in its image, which is
        // decoded until it matches.
        assertEquals("我的ID: " + uid, text(qr, R.id.qrcode_tv1));
        ImageView img = qr.findViewById(R.id.qrcode_img1);
        waitUntil(() -> uid.equals(decode(img.getDrawable())));
    }

    @Test
    public void viewsThatNothingOpensShowTheirContent() {
        Activity activity = logIn();
        // The photo dialog is shown directly to check the text of its album entry.
        Dialog dialog = new UserCenterUpdateDialog(activity);
        dialog.show();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "从相册中选择"));

        ImageTextLayout layout = new ImageTextLayout(activity, null, 0);
        // Given the price "30", the layout shows "30元/次", and selecting the layout also selects
        // that text.
        layout.setText("图文咨询", "30", R.drawable.default_class_icon);
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setSelected(true);
        TextView money = findText(layout, "30元/次");
        assertNotNull(money);
        assertTrue(money.isSelected());
        assertNotNull(findText(layout, "图文咨询"));

        TextView own = new TextView(activity);
        own.setText("自定义");
        // CommonDialog is built in three ways here: with a custom view, with content text set
        // afterwards, and with a title and the content hidden.
        CommonDialog custom = new CommonDialog(activity, own, CommonDialog.DIALOG_CUSTOM);
        custom.show();
        assertNotNull(findText(custom.getWindow().getDecorView(), "自定义"));
        CommonDialog plain = new CommonDialog(activity, CommonDialog.DIALOG_CUSTOM);
        plain.setDialogContent("内容");
        plain.show();
        assertNotNull(findText(plain.getWindow().getDecorView(), "内容"));
        CommonDialog noTitle = new CommonDialog(activity, CommonDialog.DIALOG_NOTITLE);
        noTitle.setDialogTitle("标题");
        noTitle.setDialogContentGone();
        noTitle.show();
        assertNotNull(findText(noTitle.getWindow().getDecorView(), "标题"));
    }

    /** The user as the server holds it. */
    private static JSONObject serverUser() throws Exception {
        // Fetches account/get_appinfo and returns its arrUserinfo object.
        return server("account/get_appinfo").getJSONObject("arrUserinfo");
    }

    /** Opens the avatar popup, clicks one of its buttons and returns the intent it starts for a result. */
    private static Intent pick(Activity profile, int button) {
        profile.findViewById(R.id.usercenter_layout1).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        // Clicking a popup button closes the popup before the started intent is returned.
        assertFalse(pop.isShowing());
        return nextStarted();
    }

    private static View row(ListView list, String name) {
        View row = findText(list, name);
        assertNotNull(name, row);
        // The row is the parent of the text view holding the name. When no such view exists, the
        // name becomes the assertion message.
        return (View) row.getParent();
    }

    private static Intent clickRow(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listView);
        // The list fills asynchronously, so the name is awaited before the click.
        waitUntil(() -> findText(list, name) != null);
        View row = row(list, name);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, pos);
        // Returns the next started intent, which is null when the click starts nothing, as for a
        // last-level area.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static File png(File file, int w, int h) throws Exception {
        // Creates the parent folders, fills a w by h ARGB bitmap with red and writes it as a PNG
        // at quality 100.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap bitmap(Drawable d) {
        // Fails with a ClassCastException when the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) d).getBitmap();
    }

    /** The text of the QR code that the drawable shows, or null. */
    static String decode(Drawable d) {
        Bitmap b = bitmap(d);
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The ARGB pixels feed a luminance source and a hybrid binarizer for the ZXing QR reader.
        // Any decoding failure gives null, so a caller's wait keeps polling.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

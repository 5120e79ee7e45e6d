/*
 * Drives adding lessons from the plus menu, by a typed six-digit lesson code and by a camera photo
 * of a QR code. NATIVE graphics mode makes Robolectric decode real bitmaps, so the photo written
 * by scan can be read back. scan acts as the camera app: it registers MediaScanner under the
 * MediaStore authority, draws a ZXing BitMatrix into a PNG at the capture intent's EXTRA_OUTPUT
 * path and returns RESULT_OK. A lesson code leads to ClassSelectActivity with the pack's lessons,
 * a doctor id leads to DoctorAddActivity, and a blank photo gives a toast.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.brivolix.patient.activity.ClassSelectActivity;
import com.brivolix.patient.activity.DoctorAddActivity;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Adding lessons by code and by a photo of a QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassAddTest extends AppTestSupport {

    @Test
    public void addByCode() {
        logIn();
        Activity input = openFromPlus(R.id.add_class);
        EditText et = input.findViewById(R.id.et);
        // The input is checked in order: empty first, then length, and only a six-digit code
        // reaches the server.
        input.findViewById(R.id.btn).performClick();
        assertEquals("请输入课程码", toast());
        et.setText("12345");
        input.findViewById(R.id.btn).performClick();
        assertEquals("请输入正确的6位课程码", toast());
        et.setText("999999");
        input.findViewById(R.id.btn).performClick();
        // waitUntil is needed because an unknown code is reported only after the server replies.
        waitUntil(() -> "课程码不存在".equals(toast()));
        et.setText("100001");
        input.findViewById(R.id.btn).performClick();
        Intent next = nextStarted();
        assertEquals(ClassSelectActivity.class.getName(), next.getComponent().getClassName());
        // Pack 100001 holds exactly two lessons, in this order.
        List<LessonDto> list = (List<LessonDto>) next.getSerializableExtra("list");
        assertEquals("膝关节置换术", list.get(0).name);
        assertEquals("腰椎间盘手术", list.get(1).name);
        assertEquals(2, list.size());
    }

    @Test
    public void addByQrPhoto() throws Exception {
        logIn();
        Intent next = scan("100003");
        assertEquals(ClassSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((List<?>) next.getSerializableExtra("list")).size());
        // A QR code holding a doctor id leads to that doctor's page instead of a lesson pack.
        next = scan("101");
        assertEquals(DoctorAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王建国", ((WorkUserInfoDto) next.getSerializableExtra("DoctorDetails")).realname);
        // Nothing is started for a blank photo, so scan returns null and only the toast is
        // checked.
        scan(null);
        assertEquals("未识别到二维码", toast());
    }

    /** Takes a photo as the camera app would, holding a QR code of the text (none for null). */
    private static Intent scan(String text) throws Exception {
        // Registered before each scan so the activity's MediaStore calls reach the MediaScanner
        // provider class.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity scan = openFromPlus(R.id.scan_code);
        scan.findViewById(R.id.btn).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        BufferedImage photo = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // A fresh 400-bit square BitMatrix has no bits set, so the null case yields a plain white
        // photo with no code in it.
        BitMatrix qr = text == null ? new BitMatrix(400) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Set bits are drawn black on white, the contrast a QR reader expects.
                photo.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The activity chose this output file when it built the capture intent; the photo must be
        // written there before the result is delivered.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(photo, "png", new File(out.getPath()));
        // Data is null, as it is from camera apps that write the photo to EXTRA_OUTPUT.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
        return text == null ? null : nextStarted();
    }
}

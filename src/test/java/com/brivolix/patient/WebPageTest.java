/*
 * Opens the user agreement from the login screen and checks that the web screen loads a bundled
 * HTML asset. The header shows the asset's title and follows any new title the page reports.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brivolix.patient.activity.UserLoginActivity;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The web page screen with the agreement asset, whose title the page replaces. */
public class WebPageTest extends AppTestSupport {

    @Test
    public void theLoginScreensAgreementLinkShowsTheAgreementAssetUnderItsTitle() throws Exception {
        UserLoginActivity login = openLogin();
        login.findViewById(R.id.user_login_bottom_layout).performClick();
        Activity page = launch(nextStarted());
        WebView web = page.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/userAgreement.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
        }
        assertEquals("用户协议", text(page.getWindow().getDecorView(), R.id.head_layout_tv));
        // Robolectric's WebView loads no page, so the test calls the chrome client's title
        // callback itself and checks that the header follows it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "协议");
        assertEquals("协议", text(page.getWindow().getDecorView(), R.id.head_layout_tv));
    }
}

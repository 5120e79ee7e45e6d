package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.activity.UserLoginAgreementActivity;
import com.brivolix.patient.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Issue 4: the web page screen with an http url and with the agreement asset, and the agreement screen. */
public class WebPageTest extends AppTestSupport {

    @Test
    public void anHttpPageLoadsAndItsTitleReplacesTheGivenOneUnlessTheCallerKeepsIt() {
        for (boolean keep : new boolean[] {false, true}) {
            Activity page = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                    .putExtra("title", "医小护").putExtra("url", "http://www.clinic.example").putExtra("noSetTitleContent", keep));
            WebView web = page.findViewById(R.id.web);
            assertEquals("http://www.clinic.example", shadowOf(web).getLastLoadedUrl());
            assertEquals("医小护", HomeTest.text(page.getWindow().getDecorView(), R.id.head_layout_tv));
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "诊所");
            assertEquals(keep ? "医小护" : "诊所", HomeTest.text(page.getWindow().getDecorView(), R.id.head_layout_tv));
        }
    }

    @Test
    public void theLoginScreensAgreementLinkShowsTheAgreementAssetUnderItsTitle() throws Exception {
        UserLoginActivity login = launch(UserLoginActivity.class);
        login.findViewById(R.id.user_login_bottom_layout).performClick();
        Activity page = launch(nextStarted());
        WebView web = page.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/userAgreement.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
        }
        assertEquals("用户协议", HomeTest.text(page.getWindow().getDecorView(), R.id.head_layout_tv));
    }

    @Test
    public void theAgreementScreenShowsItsTitle() {
        Activity agreement = launch(UserLoginAgreementActivity.class);
        assertEquals("住院宝协议", HomeTest.text(agreement.getWindow().getDecorView(), R.id.head_layout_tv).trim());
    }
}

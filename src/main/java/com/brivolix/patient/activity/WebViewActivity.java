/*
 * Loads the url extra in a WebView with JavaScript on and shows the title extra in the header.
 * Unless noSetTitleContent is true, each page title the WebChromeClient receives replaces that
 * header text.
 */
package com.brivolix.patient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * 网页: extras title, url, noSetTitleContent (true 时保留传入的标题, 否则用网页标题)
 */
public class WebViewActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_content);
		final TextView titleTv = (TextView) findViewById(R.id.head_layout_tv);
		titleTv.setText(getIntent().getStringExtra("title"));
		final boolean keepTitle = getIntent().getBooleanExtra("noSetTitleContent", false);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// links to a browser.
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!keepTitle) {
					titleTv.setText(title);
				}
			}
		});
		web.loadUrl(getIntent().getStringExtra("url"));
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}
}

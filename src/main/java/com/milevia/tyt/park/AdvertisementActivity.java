/*
 * Shows a web page, taken from the launching intent's "url" extra, in a WebView with JavaScript
 * enabled and the page fitted to the screen. Page loads go through AdWebViewClient, and the back
 * image is handled by BackClickListener.
 */
package com.milevia.tyt.park;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;

public class AdvertisementActivity extends BaseActivity {

	private WebView webView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);

		String url = getIntent().getStringExtra("url");

		webView = (WebView) findViewById(R.id.ad_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode lays the page out at its own declared width
		// and then zooms out so it fits the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		webView.setWebViewClient(new AdWebViewClient(this));
		webView.loadUrl(url);

		backButton = (ImageView) findViewById(R.id.ad_back);
		backButton.setOnClickListener(new BackClickListener(this));
	}
}

/*
 * Shows one web page under a title, both taken from the launching intent. The page comes from the
 * "url" string extra, and the title is a string resource id that falls back to
 * R.string.mine_setting when absent. JavaScript is enabled, WebPageClient handles the page's
 * navigation, and BackClickListener handles the back button.
 */
package com.milevia.tyt.mine;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;

/**
 * 设置 - 使用说明，常见问题，关于系统
 *
 */
public class SettingWebActivity extends BaseActivity{
	
	private TextView titleView;
	private WebView webView;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_webview);
	    
	    Intent intent = getIntent();
	    String url = intent.getStringExtra("url");
	    // The title extra is a resource id, not text, so setText below resolves it to a string.
	    int title = intent.getIntExtra("title", R.string.mine_setting);
	    
	    titleView = (TextView) findViewById(R.id.webview_title);
	    titleView.setText(title);
	    
	    webView = (WebView) findViewById(R.id.webview_webview);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setWebViewClient(new WebPageClient(this));
	    webView.setWebChromeClient(new WebChromeClient());
	    
	    webView.loadUrl(url);
	    
	    backButton = (ImageView) findViewById(R.id.webview_back);
	    backButton.setOnClickListener(new BackClickListener(this));
	    
	}

}

/*
 * Shows the splash drawable as the whole window, then after 1.5 seconds lets SplashHandler route
 * the user.
 */
package com.milevia.tyt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class SplashActivity extends BaseActivity {

	private Handler handler = new SplashHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View welcomSplash = new View(this);
		welcomSplash.setBackgroundResource(R.drawable.splash);
		setContentView(welcomSplash);
		SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
		// is_first defaults to true, so a fresh install sends message 0, while a stored false
		// sends message 1.
		if (sp.getBoolean("is_first", true)) {
			handler.sendEmptyMessageDelayed(0, 1500);
		} else {
			handler.sendEmptyMessageDelayed(1, 1500);
		}
	}

}

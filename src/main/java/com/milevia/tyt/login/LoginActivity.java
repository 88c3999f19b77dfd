/*
 * First login screen: it takes a phone number, checks it, and either hands it to the gesture
 * screen or opens registration. Both child screens are started for a result. An OK result from
 * registration (code 0) just closes this screen. An OK result from the gesture login (code 1)
 * first broadcasts the action com.milevia.tyt.mine.refresh and then closes it.
 */
package com.milevia.tyt.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.register.RegisterActivity;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private RequestQueue requestQueue;
	private EditText phoneInput;
	private TextView registerLink;
	private Button loginButton;

	/**
	 * The activity itself listens to the register link, the login button and the back icon, so
	 * onClick must switch on all three ids.
	 */
	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.login_phone);
		registerLink = (TextView) findViewById(R.id.login_goto_register);
		loginButton = (Button) findViewById(R.id.login_button);
		registerLink.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.login_back);
		back.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Canceled results leave this screen open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				finish();
				break;
			default:
				Intent in = new Intent();
				in.setAction("com.milevia.tyt.mine.refresh");
				sendBroadcast(in);
				finish();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_goto_register:
			Intent i = new Intent(this, RegisterActivity.class);
			startActivityForResult(i, 0);
			break;
		case R.id.login_button:
			// The text is not trimmed, so " 13800138000" with a leading space fails the
			// eleven-digit check.
			String phoneString = phoneInput.getText().toString();
			if(TextUtils.isEmpty(phoneString)) {
				showToastById(R.string.toast_login_phone_null);
				return;
			}
			// Only exactly eleven digits pass. For example, "13800138000" passes, while a
			// ten-digit entry or one containing a dash fails.
			if(!phoneString.matches("^\\d{11}$")) {
				showToastById(R.string.toast_phone_regex);
				return;
			}
			Intent in = new Intent(this, LoginGestureActivity.class);
			// The number goes to the gesture screen under the key "current_user", which that
			// screen reads in onCreate.
			in.putExtra("current_user", phoneString);
			startActivityForResult(in, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		requestQueue = RequestHelper.getRequestQueue();
		initViews();
	}
}

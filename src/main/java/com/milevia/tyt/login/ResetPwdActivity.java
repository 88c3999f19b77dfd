/*
 * Verifies a phone number by code before a password change, reusing the registration layout.
 * initViews hides the agreement and login rows and relabels the button. The code button validates
 * the phone, POSTs it to register/getVericode.do and starts a countdown. The next button validates
 * both phone and code, then POSTs them to register/updateNewPassword.do while a progress dialog is
 * shown. onCreate builds the timer before initViews attaches listeners, so the timer exists before
 * any click reaches onClick.
 */
package com.milevia.tyt.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements OnClickListener {
	private RequestQueue requestQueue;
	private EditText phoneInput, vericodeInput;
	Button vericodeButton;
	private Button nextButton;
	private LinearLayout loginLayout;
	VericodeTimer countDownTimer;

	private void initViews() {
		// 隐藏协议说明
		LinearLayout protocolLayout = (LinearLayout) findViewById(R.id.register_protocol);
		protocolLayout.setVisibility(View.GONE);
		phoneInput = (EditText) findViewById(R.id.register_edittext_phone);
		// Pre-fills the phone from the "phone" extra so the user need not retype it.
		String phone = getIntent().getStringExtra("phone");
		phoneInput.setText(phone);
		vericodeInput = (EditText) findViewById(R.id.register_edittext_vericode);
		vericodeButton = (Button) findViewById(R.id.register_button_vericode);
		nextButton = (Button) findViewById(R.id.register_button);
		nextButton.setText("下一步");
		loginLayout = (LinearLayout) findViewById(R.id.register_login_layout);
		loginLayout.setVisibility(View.GONE);

		vericodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.register_title);
		Intent resetIntent = getIntent();
		// Only when "reset" is true is the back icon shown and given this listener; otherwise
		// register_back clicks never reach onClick.
		if (resetIntent.getBooleanExtra("reset", false)) {
			title.setText("修改密码");
			ImageView back = (ImageView) findViewById(R.id.register_back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
		}
	}

	private boolean validatePhone() {
		// The value is trimmed, so " 13800138000 " passes. Empty text, or anything other than
		// exactly eleven digits, shows a toast and returns false.
		String phoneString = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phoneString)) {
			showToastById(R.string.toast_phone_null);
		} else if (!phoneString.matches("^\\d{11}$")) {
			showToastById(R.string.toast_phone_regex);
		} else
			return true;
		return false;
	}

	private boolean validateVericode() {
		// Only emptiness is checked here; any non-empty text passes.
		if (TextUtils.isEmpty(vericodeInput.getText().toString())) {
			showToastById(R.string.toast_vericode_null);
			return false;
		}
		return true;
	}

	private void requestVericode() {
		Log.e("getVericode", "getVericode");
		JSONObject object = new JSONObject();
		try {
			// This sends the trimmed text, the value validatePhone checked.
			object.put("phone", phoneInput.getText().toString().trim());
			object.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST,
				TytApplication.serverBaseUrl + "register/getVericode.do",
				object, new VericodeResponseListener(this),
				new VericodeErrorListener(this));
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_button_vericode:
			if (validatePhone()) {
				// The countdown starts as soon as the request is queued, not when the server
				// answers.
				requestVericode();
				countDownTimer.start();
			}
			break;
		case R.id.register_button:
			// The && stops at the first failure, so a bad phone shows one toast and the code is
			// never checked.
			if (validatePhone() && validateVericode()) {
				// The dialog is final so that both the success and the error listener receive this
				// same dialog.
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("验证码校验中");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				JSONObject object = new JSONObject();
				try {
					object.put("phone", phoneInput.getText().toString().trim());
					// The code is sent untrimmed, while the phone above is trimmed.
					object.put("vericode", vericodeInput.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JsonPostRequest request = new JsonPostRequest(Method.POST,
						TytApplication.serverBaseUrl
								+ "register/updateNewPassword.do",
						object, new UpdatePwdListener(this, progressDialog),
						new UpdatePwdErrorListener(this, progressDialog));
				requestQueue.add(request);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		requestQueue = RequestHelper.getRequestQueue();
		// 60 * 1000 gives 60000 ms in total with a 1000 ms interval, which is 60 ticks.
		countDownTimer = new VericodeTimer(this, 60 * 1000, 1000);
		initViews();
	}
}

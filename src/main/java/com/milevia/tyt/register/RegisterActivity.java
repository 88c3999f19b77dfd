/*
 * Registers a user by phone number and a code. The code button validates the phone, posts a code
 * request and starts countDownTimer. The register button validates both fields and posts them.
 * Responses go to listener classes that get this activity and, for registration, the progress
 * dialog. A text link opens the user agreement in SettingWebActivity, and the login text closes
 * this screen.
 */
package com.milevia.tyt.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.mine.SettingWebActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private RequestQueue requestQueue;

	/**
	 * These fields are package-private, so the timer, watcher and listener classes of this package
	 * can reach them.
	 */
	EditText phoneEdit, vericodeEdit;
	Button vericodeButton;
	private Button registerButton;
	private TextView loginText;
	VericodeTimer countDownTimer;

	private void register(String phone, String vericode) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在注册，请稍后");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("vericode", vericode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST,TytApplication.serverBaseUrl
						+ "register/registerUser.do", json,
				new RegisterListener(this,pd),
				new RegisterErrorListener(this,pd));
		requestQueue.add(request);
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.register_edittext_phone);
		vericodeEdit = (EditText) findViewById(R.id.register_edittext_vericode);
		vericodeButton = (Button) findViewById(R.id.register_button_vericode);
		registerButton = (Button) findViewById(R.id.register_button);
		loginText = (TextView) findViewById(R.id.register_textview_login);

		vericodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginText.setOnClickListener(this);
		vericodeEdit.addTextChangedListener(new VericodeTextWatcher(this));
		((TextView) findViewById(R.id.register_protocol_tv)).setOnClickListener(this);
	}

	private boolean checkPhone() {
		boolean checkPass = false;
		String phoneNum = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToastById(R.string.toast_phone_null);
		} else if (!phoneNum.matches("^\\d{11}$")) {
			showToastById(R.string.toast_phone_regex);
		} else {
			checkPass = true;
		}
		return checkPass;
	}

	private boolean checkVericode() {
		boolean checkPass = false;
		String vericode = vericodeEdit.getText().toString();
		// Only emptiness is checked here.
		if (TextUtils.isEmpty(vericode)) {
			showToastById(R.string.toast_vericode_null);
		} else {
			checkPass = true;
		}
		return checkPass;
	}

	private void requestVericode() {
		// register/getVericode.do
		Log.e("getVericode", "getVericode");
		JSONObject jb = new JSONObject();
		try {
			jb.put("phone", phoneEdit.getText().toString());
			jb.put("type", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl
				+ "register/getVericode.do", jb, new VericodeListener(this),
				new VericodeErrorListener(this));
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button_vericode:
			// The background change and the timer start happen right after the request is queued,
			// without waiting for a reply.
			if (checkPhone()) {
				requestVericode();
				vericodeButton.setBackgroundResource(R.drawable.edittext_bg_focus);
				countDownTimer.start();
			}
			break;
		case R.id.register_protocol_tv:
			Intent i_pt = new Intent(this, SettingWebActivity.class);
			i_pt.putExtra("url", TytApplication.serverBaseUrl + "view/showUserAgreement.do");
			// The title extra carries the string resource id, not the text.
			i_pt.putExtra("title", R.string.register_protocol);
			startIntent(i_pt);
			break;
		case R.id.register_button:
			// && short-circuits, so a bad phone shows one toast and the code is not checked.
			if (checkPhone() && checkVericode()) {
				register(phoneEdit.getText().toString(), vericodeEdit.getText()
						.toString());
			}
			break;
		case R.id.register_textview_login:
			finish();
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
		// Created in onCreate, so the code button always finds a timer to start.
		countDownTimer = new VericodeTimer(RegisterActivity.this, 60000L, 1000L);
		initViews();
	}
}

/*
 * Second login step: the user draws a lock pattern, which becomes the password for the phone
 * number passed in as "current_user". A pattern of at least four cells is turned into a string.
 * login then encrypts and encodes that string and POSTs phone and password as JSON to
 * register/login.do, keeping a progress dialog open meanwhile. The outcome goes to
 * PasswordLoginListener and LoginErrorListener, which both receive this activity. The dialog,
 * phone and pattern view sit in package-visible fields, so other classes in this package can reach
 * them.
 */
package com.milevia.tyt.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.gesturelock.DisplayMode;
import com.gesturelock.LockPatternListener;
import com.gesturelock.LockPatternView;
import com.gesturelock.PatternCell;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.PasswordEncryptor;
import com.milevia.tyt.util.RequestHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGestureActivity extends BaseActivity implements
		LockPatternListener {
	private RequestQueue requestQueue;
	String phone;
	LockPatternView patternView;
	ProgressDialog progressDialog;
	Handler handler = new LoginHandler(this);
	private TextView forgetPwdLink;

	/**
	 * Each call makes a new dialog and stores it in progressDialog, replacing any earlier
	 * reference.
	 */
	private void login(final String phone, final String password) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录，请稍候");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		JSONObject object = new JSONObject();
		try {
			PasswordEncryptor encryptor = PasswordEncryptor.getInstance();
			// The password goes through two steps: encrypt first, then encode the encrypted
			// result. Only the output of both is sent.
			String secretedPassword = encryptor.encrypt(password);
			object.put("phone", phone);
			object.put("password", encryptor.encode(secretedPassword));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST,
				TytApplication.serverBaseUrl + "register/login.do", object,
				new PasswordLoginListener(this, phone),
				new LoginErrorListener(this));
		requestQueue.add(request);
	}

	/**
	 * Joins each cell's toString in drawing order, so the same cells drawn in a different order
	 * give a different password.
	 */
	private String buildPatternPassword(List<PatternCell> pattern) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.size(); i++) {
			sb.append(pattern.get(i).toString());
		}
		return sb.toString();
	}

	private void startVerifyThread(String password) {
		LoginThread t = new LoginThread(this, password);
		t.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_gesturelock);
		requestQueue = RequestHelper.getRequestQueue();
		phone = getIntent().getStringExtra("current_user");
		patternView = (LockPatternView) this
				.findViewById(R.id.login_gesturelock_view);
		patternView.setOnPatternListener(this);
		forgetPwdLink = (TextView) this.findViewById(R.id.login_forgetpwd);
		forgetPwdLink.setOnClickListener(new ForgetPwdClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPatternStart() {
		Log.d("LoginGestureActivity", "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d("LoginGestureActivity", "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		Log.d("LoginGestureActivity", "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		Log.d("LoginGestureActivity", "onPatternDetected");

		// A pattern shorter than four cells never reaches the server. For example, a three-cell
		// pattern only shows the toast and switches the view to its wrong state.
		if (pattern.size() < 4) {
			// 图案过短，提示并显示错误状态
			showToastById(R.string.toast_login_password_error);
			patternView.setDisplayMode(DisplayMode.Wrong);
		} else {// 图案长度足够，进行登录
			String loginPassword = buildPatternPassword(pattern);
			// login is attempted only when checkNetwork returns true; otherwise no request is
			// queued.
			if (checkNetwork(this))
				login(phone, loginPassword);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 0 with RESULT_OK closes this screen; other codes and results are
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				finish();
				break;
			default:
				break;
			}
		}
	}
}

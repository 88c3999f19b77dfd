/*
 * Drives a sign-in screen backed by two server calls. On open, it posts the user's id to
 * getRegistrationInFo.do; the sign-in button posts to addRegistration.do. Both go through the
 * shared Volley queue, and the responses and errors are handed to listener classes that receive
 * this activity.
 */
package com.milevia.tyt.park;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Package-private, so classes in the same package, such as the response listeners given this
	 * activity, can reach them.
	 */
	TextView pointsText, tipText;
	private String userPhoneId;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_signin);

		userPhoneId = getSharedPreferences("login_user",
				MODE_PRIVATE).getString("user_id", "");
		requestQueue = RequestHelper.getRequestQueue();

		initViews();
		queryRegistration();
	}

	private void initViews() {
		pointsText = (TextView) this.findViewById(R.id.park_signin_jifen);
		tipText = (TextView) this.findViewById(R.id.park_signin_tip);
		((ImageView) findViewById(R.id.park_signin_back))
				.setOnClickListener(this);
		((Button) findViewById(R.id.park_signin_button))
				.setOnClickListener(this);
	}

	/**
	 * Not private, so it can be called from outside the class; each call sends a fresh request.
	 */
	final void queryRegistration() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhoneId", userPhoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
				TytApplication.serverBaseUrl + "Registration/getRegistrationInFo.do",
				jsonObject, new RegistrationInfoResponseListener(this),
				new RegistrationInfoErrorListener(this));
		requestQueue.add(request);
	}

	private void addRegistration() {
		// Reads the id from preferences again instead of reusing the onCreate value, so it
		// reflects the login stored when the button is tapped.
		userPhoneId = getSharedPreferences("login_user",
				MODE_PRIVATE).getString("user_id", "");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhoneId", userPhoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
				TytApplication.serverBaseUrl + "Registration/addRegistration.do", jsonObject,
				new AddRegistrationResponseListener(this),
				new AddRegistrationErrorListener(this));
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.park_signin_back:
			this.finish();
			break;
		case R.id.park_signin_button:
			// Each tap sends a separate addRegistration request.
			addRegistration();
			break;
		}
	}
}

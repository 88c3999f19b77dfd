/*
 * Lets the signed-in user bind a payment account. onCreate reads the saved user id from the
 * "login_user" preferences. The bind button checks that the typed account is not empty, then posts
 * the account and user id as JSON to the server's addUserAlipay endpoint through the shared
 * request queue. A progress dialog is shown before the request and passed, with this activity, to
 * both the success and the error listener. The back button only finishes the activity.
 */
package com.milevia.tyt.mine;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener{

	private RequestQueue requestQueue;
	
	private EditText accountInput;
	private TextView protocolView;
	private Button bindButton;
	private ImageView backButton;
	
	private String userPhoneId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_bind_alipay);
		requestQueue = RequestHelper.getRequestQueue();
		SharedPreferences sharedPreferences = getSharedPreferences("login_user", MODE_PRIVATE);
		// Defaults to an empty string when no user is saved, so a bind request can still go out
		// with an empty userPhoneId.
		userPhoneId = sharedPreferences.getString("user_id", "");
		initViews();
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.mine_alipay_back);
		accountInput = (EditText) findViewById(R.id.mine_alipay_account);
		protocolView = (TextView) findViewById(R.id.mine_alipay_protocol);
		bindButton = (Button) findViewById(R.id.mine_alipay_on);
		backButton.setOnClickListener(this);
		protocolView.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_alipay_back:
			finish();
			break;

		case R.id.mine_alipay_on:
			String account = accountInput.getText().toString();
			// TextUtils.isEmpty only rejects null or zero length, so an account made only of
			// spaces still reaches bindAccount.
			if(TextUtils.isEmpty(account)){
				showToastById(R.string.toast_zhifubao_account_null);
			}
			else{
				bindAccount(account);
			}
			break;
		}
	}

	private void bindAccount(String account){
		final ProgressDialog loading = new ProgressDialog(this);
		loading.setMessage("正在绑定支付宝");
		// Outside touches cannot dismiss the dialog while the request is pending; the back key
		// can, because setCancelable is left at its default.
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		JSONObject params = new JSONObject();
		// put with String values under fixed keys has nothing here to reject, so the catch only
		// logs.
		try {
			params.put("alipayaccount", account);
			params.put("userPhoneId", userPhoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest postRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl+"alipay/addUserAlipay.do", params,
				new BindSuccessListener(this, loading), new BindErrorListener(this, loading));
		requestQueue.add(postRequest);
	}
}

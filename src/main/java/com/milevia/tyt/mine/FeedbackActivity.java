/*
 * Feedback form. onCreate reads the user id from the "login_user" preferences and whether the
 * screen was opened for a parking-space complaint; if so, the text box is prefilled with a
 * complaint tag and the passed address. The back and submit views use listeners built with this
 * activity. submitFeedback shows a progress dialog and posts the user id and text to
 * saveFeedback.do, passing the dialog to the result listeners. A touch on the bare screen hides
 * the soft keyboard.
 */
package com.milevia.tyt.mine;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{

	private RequestQueue requestQueue;
	EditText suggestInput;
	private ImageView backButton;
	private LinearLayout submitButton;
	
	private String userPhoneId;
	//是否来自租车位投诉
	private boolean fromComplaint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting_feedback);
		SharedPreferences sharedPreferences = getSharedPreferences("login_user", MODE_PRIVATE);
		userPhoneId = sharedPreferences.getString("user_id", "");
		requestQueue = RequestHelper.getRequestQueue();
		// The "tousu" extra defaults to false, so a plain launch opens an empty form.
		fromComplaint = getIntent().getBooleanExtra("tousu", false);
		initViews();
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.setting_feedback_back);
		suggestInput = (EditText) findViewById(R.id.setting_feedback_suggest);
		submitButton = (LinearLayout) findViewById(R.id.setting_feedback_submit);
		
		backButton.setOnClickListener(new FeedbackBackListener(this));
		submitButton.setOnClickListener(new FeedbackSubmitListener(this));
		
		if(fromComplaint){
			//自动填写反馈内容
			String address = getIntent().getStringExtra("address");
			// If the "address" extra is missing, getStringExtra returns null and the concatenation
			// adds the text "null" after the tag.
			suggestInput.setText("#租车位投诉#"+address);
			// Moves the cursor to the end so typing continues after the prefilled text.
			suggestInput.setSelection(suggestInput.getText().length());
		}
	}
	final void submitFeedback(String content){
		final ProgressDialog loading = new ProgressDialog(this);
		loading.setMessage("正在提交");
		// Only outside touches are blocked; the dialog is still cancellable with the back key.
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		JSONObject params = new JSONObject();
		try {
			params.put("userPhoneId", userPhoneId);
			params.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest feedbackRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl+"register/saveFeedback.do", params,
				new FeedbackSuccessListener(this, loading), new FeedbackErrorListener(this, loading));
		requestQueue.add(feedbackRequest);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The focus and its window token are checked because hideSoftInputFromWindow needs the
		// token; this handler only sees touches no child view consumed.
		if(event.getAction()==MotionEvent.ACTION_DOWN
				&&getCurrentFocus()!=null
				&&getCurrentFocus().getWindowToken()!=null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
}

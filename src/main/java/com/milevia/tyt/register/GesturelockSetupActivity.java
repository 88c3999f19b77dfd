/*
 * Walks the user through drawing a gesture pattern twice, then sends it to the server. step drives
 * the screen: 1 draws the first pattern, 2 shows it for acceptance, 3 draws it again and 4 shows
 * whether the two match; updateButtons sets the buttons and the view for each step.
 * onPatternDetected records or compares the drawn cells and moves step. On a confirmed match the
 * right button turns the stored pattern into a string and posts it. The "reset_pwd" extra selects
 * the reset path, which posts for the "current_user" extra instead of the stored user id and uses
 * different listeners.
 */
package com.milevia.tyt.register;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.gesturelock.DisplayMode;
import com.gesturelock.LockPatternView;
import com.gesturelock.PatternCell;
import com.gesturelock.PatternListener;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.PasswordEncryptor;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GesturelockSetupActivity extends BaseActivity implements
		View.OnClickListener, PatternListener {

	private LockPatternView lockPatternView;
	private Button leftButton;
	private Button rightButton;

	/**
	 * Takes values 1 to 4 as handled in updateButtons, and starts at 1 in onCreate.
	 */
	private int step;
	private List<PatternCell> pattern;// 第一次输入的密码
	private boolean patternConfirmed = false; // 两次密码是否一致

	private RequestQueue requestQueue;

	private String userId;

	private boolean resetPassword = false;// 标记是否是重置密码，如果是重置密码，则不是注册流程，提交不同的请求

	// 每一次更改手势密码，左键、右键按钮上的文字以及使能状态都不同
	private void updateButtons() {
		switch (step) {
		case 1:// 第一次设置密码
			leftButton.setText(R.string.try_again);
			rightButton.setText("");
			rightButton.setEnabled(false);
			// Clearing the stored pattern makes onPatternDetected treat the next drawing as a
			// first input again.
			pattern = null;
			patternConfirmed = false;
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case 2:// 确认上一步输入的密码
			leftButton.setText(R.string.try_again);
			rightButton.setText(R.string.goon);
			rightButton.setEnabled(true);
			// Input is turned off so the first pattern stays visible until the user accepts it or
			// starts over.
			lockPatternView.disableInput();
			break;
		case 3:// 第二次输入密码，确认输入
			leftButton.setText(R.string.try_again);
			rightButton.setText("");
			rightButton.setEnabled(false);
			// Step 3 keeps pattern, so the next drawing is compared against it.
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case 4:// 第二次密码输入完成
			leftButton.setText(R.string.try_again);
			if (patternConfirmed) {
				// 两次密码一致
				rightButton.setText(R.string.confirm);
				rightButton.setEnabled(true);
				lockPatternView.disableInput();
			} else {
				// 两次密码不一致
				rightButton.setText("");
				// Wrong mode with input left on lets the user redraw at once. The stored first
				// pattern is kept, so the redraw is compared with it again.
				lockPatternView.setDisplayMode(DisplayMode.Wrong);
				lockPatternView.enableInput();
				rightButton.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	private void setGesturePassword(String password) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在设置密码，请稍候");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		JSONObject json = new JSONObject();
		try {
			PasswordEncryptor encryptor = PasswordEncryptor.getInstance();
			// The pattern string goes through createPassword and then encrypt before it is sent. A
			// JSONException is only logged, and the request is posted regardless.
			String encryptedPwd=encryptor.createPassword(password);
			json.put("userPhoneId", userId);
			json.put("password", encryptor.encrypt(encryptedPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl
				+ "register/setGesturePwd.do", json, new SetGesturePwdListener(
				this,pd), new SetGesturePwdErrorListener(this,pd));
		requestQueue.add(request);
	}

	private String patternToString(List<PatternCell> pattern) {
		StringBuffer sb = new StringBuffer();
		// Cells are joined in drawing order with no separator, so the string depends on each
		// PatternCell's toString.
		for (int i = 0; i < pattern.size(); i++) {
			sb.append(pattern.get(i).toString());
		}
		return sb.toString();
	}

	private void resetGesturePwdRequest(String phoneNumber, String pwd) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在重置密码，请稍候");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		JSONObject json = new JSONObject();
		try {
			PasswordEncryptor encryptor = PasswordEncryptor.getInstance();
			String encryptedPwd=encryptor.createPassword(pwd);
			json.put("userPhoneId", phoneNumber);
			json.put("password", encryptor.encrypt(encryptedPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl
				+ "register/setGesturePwd.do", json, new ResetGesturePwdListener(
				this,pd), new ResetGesturePwdErrorListener(this,pd));
		requestQueue.add(request);
	}

	@Override
	public void onPatternStart() {
		Log.d("GestureSetupActivity", "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d("GestureSetupActivity", "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		Log.d("GestureSetupActivity", "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<PatternCell> choosePattern) {
		Log.d("GestureSetupActivity", "onPatternDetected");
		// Fewer than four cells is rejected without changing step or the stored pattern. For
		// example, a 3-cell drawing during step 3 leaves step at 3.
		if (choosePattern.size() < 4) {
			//密码长度小于4位
			showToastById(R.string.lockpattern_recording_incorrect_too_short);
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
		} else if(pattern==null){
			//第一次输入
			pattern = new ArrayList<PatternCell>(choosePattern);
			Log.d("GestureSetupActivity",
					"choosePattern recorded, cells = " + pattern.size());
			step = 2;
			updateButtons();
		}else{
			// List.equals needs the same size and equal cells in the same order, so the same shape
			// drawn in reverse does not match.
			if (pattern.equals(choosePattern)) {
				Log.d("GestureSetupActivity",
						"pattern confirmed");
				patternConfirmed = true;
			} else {
				patternConfirmed = false;
				showToastById(R.string.lockpattern_error_notsame);
				lockPatternView.setDisplayMode(DisplayMode.Wrong);
			}
			step = 4;
			updateButtons();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is acted on only in reset mode, where it returns RESULT_CANCELED. During
		// registration the press does nothing because super is not called.
		if (resetPassword) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_setup_button1:// 左键，跟随step变更，有三种可能，但效果是一样的
			// In steps 1, 3 and 4 only the drawing is cleared, while step and the stored pattern
			// stay. So in step 4 a redraw is still compared with the first pattern.
			if (step == 1 || step == 3 || step == 4) {
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
			} else if (step == 2) {
				// Going back from step 2 to step 1 discards the first pattern through
				// updateButtons.
				step = 1;
				updateButtons();
			}
			break;
		case R.id.lock_setup_button2:
			if (step == 2) {
				// 第一次设置完成，更改到输入第二次密码
				step = 3;
				updateButtons();
			} else if (step == 4 && patternConfirmed) {
				if (resetPassword) {// 如果是重置密码
					String pwd = patternToString(pattern);
					resetGesturePwdRequest(
							getIntent().getStringExtra("current_user"), pwd);
				} else {
					setGesturePassword(patternToString(pattern));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturelock_setup);
		requestQueue = RequestHelper.getRequestQueue();

		// 读取userId
		SharedPreferences pref = getSharedPreferences("login_user",
				MODE_PRIVATE);
		// Defaults to an empty string when no id is stored, and that value is sent as is.
		userId = pref.getString("user_id", "");

		resetPassword = getIntent().getBooleanExtra("reset_pwd", false);

		// 初始化View
		lockPatternView = (LockPatternView) findViewById(R.id.gesturelock_view);
		lockPatternView.setOnPatternListener(this);
		leftButton = (Button) findViewById(R.id.lock_setup_button1);
		rightButton = (Button) findViewById(R.id.lock_setup_button2);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Starting at step 1 also clears pattern and enables input.
		step = 1;
		updateButtons();
	}
}

/*
 * Shared base for the app's activities. It wraps toasts so they can be raised from any thread, and
 * reads the logged-in user's fields from the "login_user" preferences. For sessions,
 * expiredVerification posts the stored user id to the server through a Volley queue the caller
 * supplies. showLoginElsewhereDialog clears the login flag, stops JPush and asks the user whether
 * to log in again. Subclasses call these helpers directly, and onCreate adds nothing beyond the
 * framework call.
 */
package com.milevia.tyt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类，主要封装一些全局共有和重复执行的方法
 */
public class BaseActivity extends FragmentActivity {

	Toast toast;
	TextView textView;

	/**
	 * Posts the toast to the UI thread, so network or worker callbacks can call this directly.
	 */
	public void showToastById(final int strId) {
		runOnUiThread(new ShowToastResRunnable(this, strId));
	}

	public void startIntent(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Does nothing unless "is_login" is true. Otherwise it sends the stored "user_id" as
	 * "userPhoneId" and leaves the reply to the two listeners, which receive this activity and the
	 * same preferences.
	 */
	public void expiredVerification(RequestQueue mRequestQueue) {
		SharedPreferences preference = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		boolean isLogin = preference.getBoolean("is_login", false);
		if (preference != null && isLogin) {//User data is not null,need verification
			String url = TytApplication.serverBaseUrl + "register/expiredVerification.do";
			JSONObject param = new JSONObject();
			try {
				param.put("userPhoneId", preference.getString("user_id", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonPostRequest request = new JsonPostRequest(1, url, param, new ExpiredVerificationListener(this, preference),
					new ExpiredVerificationErrorListener(this));

			mRequestQueue.add(request);
			
		}
	}

	public void openActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	/**
	 * Returns the result of KeyboardUtil.isNetworkAvailable, and when that is false it also shows
	 * the network_error_tip string.
	 */
	public boolean checkNetwork(Context context) {
		if (KeyboardUtil.isNetworkAvailable(context)) {
			return true;
		} else {
			showToastById(R.string.network_error_tip);
			return false;
		}
	}

	public void showToast(String msg) {
		// TextUtils.isEmpty is true for both null and "", so neither produces a toast.
		if (!TextUtils.isEmpty(msg)) {
			runOnUiThread(new ShowToastRunnable(this, msg));
		}
	}
	
	public void showLoginElsewhereDialog(boolean isRelogin) {
		SharedPreferences preference = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		// commit writes synchronously, so the login flag is already false before the dialog
		// appears.
		preference.edit().putBoolean("is_login", false).commit();

		// 用户账号在异地登陆，应该取消推送
		JPushInterface.stopPush(getApplicationContext());
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("您的账号在异地登录");
		dialog.setMessage("是否重新登录？");
		// The dialog cannot be dismissed without a choice, so the user must pick confirm or
		// cancel; isRelogin goes only to the confirm listener.
		dialog.setCancelable(false);
		dialog.setPositiveButton("确认", new LogoutConfirmListener(this, isRelogin));
		dialog.setNegativeButton("取消", new LogoutCancelListener(this));
		dialog.show();
	}

	public void promptRelogin() {
		showLoginElsewhereDialog(false);
	}

	public String getUserId() {
		SharedPreferences preference = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		// Each of these getters returns an empty string when the key was never stored.
		return preference.getString("user_id", "");
	}

	public String getJpushId() {
		SharedPreferences preference = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		return preference.getString("jpush_id", "");
	}

	public String getUserPhone() {
		SharedPreferences preference = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		return preference.getString("user_phone", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

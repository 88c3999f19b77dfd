/*
 * Shows the signed-in user's phone, nickname and cached portrait, and sends each tap on the page
 * to another screen. The profile fields come from the "login_user" preferences and the portrait
 * file that MineInfoActivity writes. onCreate gets the shared request queue and registers a
 * refresh receiver, then builds the views and fills them, in that order. Some rows start screens
 * for a result with codes 21, 22 and 18, which onActivityResult maps to reloading, opening login
 * or prompting a relogin. The rent-a-space row first asks the server for a lease count and picks
 * its target screen from the reply's status.
 */
package com.milevia.tyt.mine;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.login.LoginActivity;
import com.milevia.tyt.nearby.NearbyActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.park.ParkActivity;
import com.milevia.tyt.widget.CircularNetworkImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MineActivity.java
 * @Description: 我的
 * 
 */
public class MineActivity extends BaseActivity implements OnClickListener {


	private ImageLoader imageLoader;

	private ImageView qrcodeImage;
	EditText nicknameEdit;
	private CircularNetworkImageView userImage;
	private TextView phoneText;

	private LinearLayout transactionRecordLayout;// 交易记录
	private LinearLayout couponLayout;// 我的卡券
	private LinearLayout plateManageLayout;// 车牌管理
	private LinearLayout letParkLayout;// 我要出租车位
	private LinearLayout settingLayout;// 系统设置
	private LinearLayout recommendLayout;// 推荐
	private LinearLayout customServiceLayout;// 客服中心
	private LinearLayout naviNearbyLayout;
	private LinearLayout naviParkLayout;


	RequestQueue requestQueue;
	String userId;

	/**
	 * Reloads the profile fields when a "com.milevia.tyt.mine.refresh" broadcast arrives; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadUserInfo();
		}
	};
	
	/**
	 * Starts at 0, so the first back press is always far more than 2000 ms after it and only shows
	 * the toast.
	 */
	private long lastBackPressTime=0;
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: a press at 10000 stores that time, and a second at
		// 11500 (1500 ms later) exits, while one at 12500 (2500 ms later) shows the toast again
		// and restarts the window.
		if (System.currentTimeMillis()-lastBackPressTime>2000) {
			showToast("再按一次退出程序");
			lastBackPressTime=System.currentTimeMillis();
		}else {
			this.finish();
			// System.exit ends the whole process, not just this activity.
			System.exit(0);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Must run after setContentView because it uses findViewById, and before loadUserInfo because
	 * that method writes into phoneText, nicknameEdit and userImage.
	 */
	private void initViews() {
		naviNearbyLayout = (LinearLayout) findViewById(R.id.mine_navi_nearby);
		naviParkLayout = (LinearLayout) findViewById(R.id.mine_navi_park);
		naviNearbyLayout.setOnClickListener(this);
		naviParkLayout.setOnClickListener(this);
		
		qrcodeImage = (ImageView) findViewById(R.id.mine_user_qrcode);
		userImage = (CircularNetworkImageView) findViewById(R.id.mine_user_img);
		nicknameEdit = (EditText) findViewById(R.id.mine_user_nickname);
		phoneText = (TextView) findViewById(R.id.mine_user_phone);

		transactionRecordLayout = (LinearLayout) findViewById(R.id.mine_layout_transaction_record);
		couponLayout = (LinearLayout) findViewById(R.id.mine_layout_coupon);
		plateManageLayout = (LinearLayout) findViewById(R.id.mine_layout_plate_manage);
		letParkLayout = (LinearLayout) findViewById(R.id.mine_layout_letpark);
		settingLayout = (LinearLayout) findViewById(R.id.mine_layout_setting);
		recommendLayout = (LinearLayout) findViewById(R.id.mine_layout_recommand);
		customServiceLayout = (LinearLayout) findViewById(R.id.mine_layout_custom_service);

		userImage.setOnClickListener(this);
		qrcodeImage.setOnClickListener(this);
		transactionRecordLayout.setOnClickListener(this);// 交易记录
		recommendLayout.setOnClickListener(this);// 我的推荐
		couponLayout.setOnClickListener(this);// 我的卡券
		plateManageLayout.setOnClickListener(this);// 车牌管理
		customServiceLayout.setOnClickListener(this);// 客服中心
		letParkLayout.setOnClickListener(this);// 我要出租车位
		settingLayout.setOnClickListener(this);// 设置

		nicknameEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nicknameEdit.requestFocus();
				// Puts the cursor at the length of the trimmed text, so with no leading spaces it
				// lands at the end.
				if (nicknameEdit.getText() != null) {
					int index = nicknameEdit.getText().toString().trim().length();
					nicknameEdit.setSelection(index);
				} else {
					nicknameEdit.clearFocus();
				}
			}
		});

		nicknameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nicknameEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done and the Enter key are handled the same way: the keyboard is hidden and
				// focus is dropped. Returning false marks the action as not consumed, so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
					nicknameEdit.clearFocus();
				}
				return false;
			}
		});
	}

	/**
	 * Reads only local state, with no network call. It runs from onCreate, from the refresh
	 * receiver and after result code 21.
	 */
	final void loadUserInfo() {
		SharedPreferences sp = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		String phone = sp.getString("user_phone", null);
		// A missing phone shows as an empty string rather than the text "null".
		phoneText.setText(phone == null ? "" : phone);

		String nick = sp.getString("user_nick", null);
		// A missing or empty nickname leaves whatever the field already shows.
		if (nick != null && !TextUtils.isEmpty(nick)) {
			nicknameEdit.setText(nick);
		}

		// This is the same cache file that MineInfoActivity.saveAvatar overwrites, so a new avatar
		// shows here after a reload.
		File file = new File(TytApplication.imageCachePath, "xingbei_user_portrait.jpg");
		if (file.exists()) {
			// Appending "" turns the File into its path string for decodeFile.
			userImage.setImageBitmap(BitmapFactory.decodeFile(file + ""));
		} else {
			userImage.setDefaultImageResId(R.drawable.icon1_134);
		}

	}

	/**
	 * Reads user_id again rather than trusting the field, then shows a dialog that cannot be
	 * dismissed by touching outside it while the request is queued.
	 */
	private void requestParkLeaseCount() {
		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("user_id", "");
		final ProgressDialog parkLeaseCountdialog = new ProgressDialog(this);
		parkLeaseCountdialog.setMessage("请稍候");
		parkLeaseCountdialog.setCanceledOnTouchOutside(false);
		parkLeaseCountdialog.show();
		JSONObject object = new JSONObject();
		try {
			object.put("leaseUserId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest jsonPostRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "parkingRelease/parkLeaseCount.do", object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is dismissed first so it closes on every successful reply, including
				// an empty one that otherwise does nothing.
				parkLeaseCountdialog.dismiss();
				if (response.length() > 0) {
					String message = response.optString("message");
					int status = response.optInt("status");
					// Status 1 opens the list screen with the returned parkCount, status 0 opens
					// the form screen, and any other status only shows the message. The two
					// screens receive the id under different extra keys, "usersId" and "userId".
					if (status == 1) {
						int count = response.optInt("parkCount");
						Intent intent = new Intent(MineActivity.this, FreeSpaseListActivity.class);
						intent.putExtra("usersId", userId);
						intent.putExtra("parkCount", count);
						startActivity(intent);
						anim(true);
						showToast(message);
					} else if (status == 0) {
						Intent intent = new Intent(MineActivity.this, LetParkActivity.class);
						intent.putExtra("userId", userId);
						startActivity(intent);
						anim(true);
					}else {
						showToast(message);
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(R.string.request_failure);
				parkLeaseCountdialog.dismiss();
			}
		});
		requestQueue.add(jsonPostRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; a cancelled child screen changes nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 21:
				// Code 21 comes from MineInfoActivity, which returns OK after a successful save or
				// a new avatar.
				loadUserInfo();
				break;
			case 18:
				// Code 18 comes from SettingActivity and code 22 from PlateManageActivity, as
				// started in onClick.
				openActivity(LoginActivity.class);
				break;
			case 22:
				promptRelogin();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		
		// The request queue is the shared one from RequestHelper, so every request in this screen
		// goes through the same queue.
		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();

		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("user_id", "");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.milevia.tyt.mine.refresh");
		// Registered before the views are built; onDestroy undoes it.
		registerReceiver(userReceiver, intentFilter);

		initViews();
		
		loadUserInfo();
		// expiredVerification runs only when checkNetwork passes, so offline start-ups skip it.
		if (checkNetwork(this)) {
			expiredVerification(requestQueue);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_navi_nearby:
			openActivity(NearbyActivity.class);
			// Switching tabs finishes this screen, so it leaves the back stack instead of piling
			// up under the next tab.
			this.finish();
			break;
		case R.id.mine_navi_park:
			openActivity(ParkActivity.class);
			this.finish();
			break;
		case R.id.mine_user_qrcode:
			openActivity(MyQrcodeActivity.class);
			// Called right after starting the activity so this enter/exit animation pair replaces
			// the default; MyQrcodeActivity uses the same pair when it closes.
			this.overridePendingTransition(R.anim.dropdown_mask_in, R.anim.dropdown_mask_out);
			break;
		case R.id.mine_user_img:
			Intent infoIntent = new Intent(MineActivity.this, MineInfoActivity.class);
			startActivityForResult(infoIntent, 21);
			break;
		case R.id.mine_layout_transaction_record:// 交易记录
			openActivity(TransactionRecordActivity.class);
			break;
		case R.id.mine_layout_coupon:// 我的卡券
			openActivity(CouponActivity.class);
			break;
		case R.id.mine_layout_plate_manage:// 车牌管理
			Intent plateIntent = new Intent(this, PlateManageActivity.class);
			startActivityForResult(plateIntent, 22);
			break;
		case R.id.mine_layout_letpark:
			// This row does not open a screen directly; the screen is chosen in
			// requestParkLeaseCount's response handler.
			requestParkLeaseCount();
			break;
		case R.id.mine_layout_setting:// 设置
			startActivityForResult(new Intent(MineActivity.this, SettingActivity.class), 18);
			break;
		case R.id.mine_layout_recommand:// 我的推荐
			openActivity(ShareActivity.class);
			break;
		case R.id.mine_layout_custom_service:// 客服中心
			openActivity(FeedbackActivity.class);
			break;
		}
	}


	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate and runs before super.onDestroy.
		if (userReceiver != null)
			unregisterReceiver(userReceiver);
		super.onDestroy();
	}
	

}

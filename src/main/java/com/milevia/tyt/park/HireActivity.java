/*
 * Lists monthly-rental parking spaces near a position and lets the user open one in a popup. From
 * the popup the user can dial its phone number, view it on a map or place an order. onCreate
 * requests a location, sets up the list and the popup, and calls loadHires(true), which only
 * records loadPending while the position is 0,0. selectedIndex picks the entry in hires that the
 * popup, dial, map and order actions all read. onActivityResult takes a searched position from
 * request 0, or a success flag from request 1 that opens HirePrivateActivity.
 */
package com.milevia.tyt.park;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.HireEntity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.CircularNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月租车位
 */
public class HireActivity extends BaseActivity implements View.OnClickListener {

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private String userId;
	private ImageView backButton;
	private ImageView searchButton;
	private LocationManagerProxy locationManager;
	double initLatitude;
	double initLongitude;
	/**
	 * Position sent with every list request; 0,0 means no position yet. Request 0's result
	 * replaces it with a searched position.
	 */
	double latitude;
	double longitude;
	/**
	 * Passed to HireSearchActivity as "city_code"; it stays null until something assigns it.
	 */
	String cityCode;

	PullToRefreshListView listView;
	HireAdapter hireAdapter;
	List<HireEntity> hires;

	private View popupView;
	private PopupWindow popupWindow;

	private CircularNetworkImageView userImage;
	private TextView usernameText;
	private TextView genderText;

	/**
	 * Index into hires for the popup and its actions. It must be valid whenever they run, or
	 * hires.get throws IndexOutOfBoundsException.
	 */
	int selectedIndex = 0;

	int pageIndex = 0;

	/**
	 * offset starts at pageIndex (0) and is sent only by non-refresh loads. limit 5 is the page
	 * size sent with every request.
	 */
	int offset = pageIndex;
	private int limit = 5;

	boolean loadPending = false;

	private Handler handler = new Handler();

	private void initListView() {
		backButton = (ImageView) findViewById(R.id.park_hire_back);
		backButton.setOnClickListener(this);
		searchButton = (ImageView) findViewById(R.id.park_hire_search);
		searchButton.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.park_hire_listview);
		listView.a(hireAdapter);
		listView.a(new HireRefreshListener(this));
		listView.a(new HireLoadMoreListener(this));

		// The ShowRefreshRunnable runs on the main thread 500 ms after the list is set up.
		handler.postDelayed(new ShowRefreshRunnable(this), 500L);
	}

	/**
	 * isRefresh picks offset 0 instead of the current offset, and it is also handed to the success
	 * listener. userId is read from preferences again on each load, so the request always carries
	 * the currently stored id.
	 */
	final void loadHires(boolean isRefresh) {
		// no location yet: load once the first location arrives
		if (latitude == 0 && longitude == 0) {
			loadPending = true;
		} else {
			SharedPreferences preferences = getSharedPreferences(
					"login_user", Context.MODE_PRIVATE);
			userId = preferences.getString("user_id", "");
			JSONObject param = new JSONObject();
			try {
				param.put("hireUserId", userId);
				param.put("latitude", latitude);
				param.put("longitude", longitude);
				if (isRefresh) {
					param.put("offset", 0);
				} else {
					param.put("offset", offset);
				}
				param.put("limit", limit);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("月租车位列表 param", param.toString());
			JsonPostRequest getHireDataReq = new JsonPostRequest(
					Request.Method.POST, TytApplication.serverBaseUrl
					+ "parkingSubscribe/v1_1/parkSeek.do", param,
					new HireListSuccessListener(this, isRefresh), new HireListErrorListener(this));
			requestQueue.add(getHireDataReq);
		}
	}

	private void requestLocation() {
		// Results go to a HireLocationListener bound to this activity, not to the activity itself.
		// The same manager is destroyed in onDestroy.
		locationManager.requestLocationData(
				"lbs", -1, 100, new HireLocationListener(this));
	}

	private void initPopup() {
		popupView = getLayoutInflater().inflate(R.layout.hire_view_popup, null);
		// The window fills the screen and is focusable (last argument true), so it takes touches
		// and the back key while shown. The mask, phone, map and button views all route to
		// onClick.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		((RelativeLayout) popupView.findViewById(R.id.hire_view_mask))
				.setOnClickListener(this);
		((ImageView) popupView.findViewById(R.id.hire_view_phone))
				.setOnClickListener(this);
		((Button) popupView.findViewById(R.id.hire_view_button))
				.setOnClickListener(this);
		((ImageView) popupView.findViewById(R.id.hire_view_map))
				.setOnClickListener(this);
	}

	/**
	 * Requires initPopup to have run and a valid selectedIndex. It shows the window at the bottom
	 * centre of the window holding listView. It then fills the remark, avatar, name and gender
	 * from the selected entry, with icon1_134 as both the placeholder and the error image.
	 */
	final void showPopup() {
		userImage = (CircularNetworkImageView) popupView
				.findViewById(R.id.hire_view_user_img);
		usernameText = (TextView) popupView.findViewById(R.id.hire_view_username);
		genderText = (TextView) popupView.findViewById(R.id.hire_view_gender);
		TextView remarkText = (TextView) popupView.findViewById(R.id.hire_view_remark);

		remarkText.setText("备注：" + hires.get(selectedIndex).getRemark());
		popupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		userImage.setDefaultImageResId(R.drawable.icon1_134);
		userImage.setErrorImageResId(R.drawable.icon1_134);
		userImage.setImageUrl(hires.get(selectedIndex).getUserImageUrl(), imageLoader);
		usernameText.setText(hires.get(selectedIndex).getUserName());
		genderText.setText(hires.get(selectedIndex).getGender());
	}

	/**
	 * Sends the stored user as hireUserId and the selected entry's lease user as leaseUserId. The
	 * dialog and the entry go to the success listener; the dialog alone goes to the error
	 * listener.
	 */
	private void confirmOrder() {
		SharedPreferences preferences = getSharedPreferences(
				"login_user", Context.MODE_PRIVATE);
		userId = preferences.getString("user_id", "");

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候");
		progressDialog.show();

		final HireEntity hire = hires.get(selectedIndex);
		JSONObject object = new JSONObject();
		try {
			object.put("hireUserId", userId);
			object.put("leaseUserId", hire.getLeaseUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest postReq = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
				+ "parkingSubscribe/parkOrderDecide.do", object,
				new ConfirmOrderSuccessListener(this, progressDialog, hire),
				new ConfirmOrderErrorListener(this, progressDialog));
		requestQueue.add(postReq);
	}

	/**
	 * hires and the adapter must exist before initListView attaches them, and the manager before
	 * requestLocation uses it. Because no position is stored yet at this point, loadHires(true)
	 * normally only sets loadPending.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_hire);

		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();
		SharedPreferences preferences = getSharedPreferences(
				"login_user", Context.MODE_PRIVATE);
		userId = preferences.getString("user_id", "");

		hires = new ArrayList<HireEntity>();
		hireAdapter = new HireAdapter(this, hires, false);

		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		requestLocation();

		initListView();
		initPopup();

		loadHires(true);
	}

	/**
	 * Only RESULT_OK results are handled. For code 0 the position comes back as strings, and
	 * parseDouble throws if either string is missing or malformed. For code 1, a success extra
	 * opens HirePrivateActivity and closes this screen; otherwise only the list call runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				latitude = Double.parseDouble(data.getStringExtra("latitude"));
				longitude = Double
						.parseDouble(data.getStringExtra("longitude"));
				listView.p();
				break;
			case 1:
				if (data != null && data.getBooleanExtra("success", false)) {
					openActivity(HirePrivateActivity.class);
					finish();
				} else {
					listView.p();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.park_hire_back:
			finish();
			break;
		case R.id.park_hire_search:
			Intent intent = new Intent(this, HireSearchActivity.class);
			intent.putExtra("city_code", cityCode);
			startActivityForResult(intent, 0);
			break;
		case R.id.hire_view_mask:
			popupWindow.dismiss();
			break;
		// ACTION_DIAL opens the dialer with the selected entry's number filled in but does not
		// place the call.
		case R.id.hire_view_phone:
			Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ hires.get(selectedIndex).getPhone()));
			phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phone);
			break;
		case R.id.hire_view_map:
			Intent mapIntent = new Intent(this, MapActivity.class);
			mapIntent.putExtra("hire", hires.get(selectedIndex));
			startIntent(mapIntent);
			break;
		// The popup is dismissed before the order request starts, so only the progress dialog
		// remains on screen.
		case R.id.hire_view_button:
			popupWindow.dismiss();
			confirmOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location requests, whose listener holds this activity.
		locationManager.destroy();
		super.onDestroy();
	}
}

/*
 * Shows a parking order that was pushed to the user and offers actions on it: calling the
 * attendant, driving to the car park, and cancelling. onCreate reads the login id, sets up the
 * AMap navigator and binds the views, then fills them from the intent's JSON string. orderFormNo
 * and the park coordinates come only from that string. Navigation asks for a location fix and then
 * for a drive route from AMapNavi; the route callbacks close the progress dialogs and either open
 * SimpleNaviActivity or show a failure toast. Cancelling goes through CancelDialog to a POST whose
 * Volley listeners receive this activity and the progress dialog.
 */
package com.milevia.tyt.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.navi.NaviHelper;
import com.milevia.tyt.navi.SimpleNaviActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.CancelDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveActivity extends BaseActivity implements
		View.OnClickListener, AMapNaviListener, AMapNaviViewListener {
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;
	private ImageView backButton;
	private NetworkImageView tollmanImage;
	private TextView parkName, priceText, emptySpacesText, tollmanName,
			tollmanPhone;
	/**
	 * Starts as "" rather than null, so it reads as empty text until push data has been loaded.
	 */
	private String carParkName = "";
	private double parkLatitude;
	private double parkLongitude;
	/**
	 * Both stay 0.0 until set; onClick treats 0.0 for both as "no position yet".
	 */
	double userLatitude;
	double userLongitude;
	private RatingBar tollmanRating;
	private String userPhoneId;
	private String orderFormNo;
	private Button navigatorButton;
	private AMapNavi aMapNavi;
	private ProgressDialog routeDialog;
	/**
	 * Reused on every route request; calculateRoute clears them before adding points.
	 */
	private ArrayList<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();
	private ProgressDialog loadingDialog;
	private String pushData;
	private LocationManagerProxy locationManager;
	/**
	 * Package-private; it is made unclickable while a cancel request is being sent.
	 */
	TextView cancelButton;

	/**
	 * Posts the cancellation with the reason code chosen in CancelDialog, together with the user
	 * id and the order number. orderFormNo is still null if the push data never supplied it. The
	 * progress dialog and this activity are passed to both Volley listeners.
	 */
	private void cancelParkingSpace(int reason) {
		// Disabled first so that a second tap cannot send another cancel while this one is still
		// in flight.
		cancelButton.setClickable(false);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在取消");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhoneId", userPhoneId);
			jsonObject.put("reason", reason);
			jsonObject.put("orderFormNo", orderFormNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
				TytApplication.serverBaseUrl
						+ "register/cancelParkingSpace.do", jsonObject,
				new CancelSuccessListener(this, dialog),
				new CancelErrorListener(this, dialog));
		requestQueue.add(request);

	}

	/**
	 * NaviHelper is initialised before the AMapNavi instance is fetched. This activity registers
	 * as its listener here and unregisters in onDestroy.
	 */
	private void initNavi() {
		NaviHelper.getInstance(this).init();
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.setAMapNaviListener(this);

	}

	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.receive_park_back);
		tollmanImage = (NetworkImageView) this
				.findViewById(R.id.receive_tollman_img);
		// The same drawable is used as the default and the error image, so the placeholder shows
		// both while the photo loads and when it fails.
		tollmanImage.setDefaultImageResId(R.drawable.icon1_57);
		tollmanImage.setErrorImageResId(R.drawable.icon1_57);
		parkName = (TextView) this.findViewById(R.id.receive_park_name);
		priceText = (TextView) this.findViewById(R.id.receive_price);
		emptySpacesText = (TextView) this.findViewById(R.id.receive_kongwei);
		tollmanName = (TextView) this.findViewById(R.id.receive_tollman_name);
		tollmanPhone = (TextView) this.findViewById(R.id.receive_tollman_phone);
		cancelButton = (TextView) this.findViewById(R.id.receive_cancel);
		tollmanRating = (RatingBar) this.findViewById(R.id.receive_tollman_rating);
		navigatorButton = (Button) findViewById(R.id.receive_navigator);

		backButton.setOnClickListener(this);
		navigatorButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		tollmanPhone.setOnClickListener(this);
		// Created once here and reused by every calculateRoute call, so initViews must run before
		// any route request.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(true);
	}

	/**
	 * Fills the screen from the JSON string passed in the launching intent. Any missing key aborts
	 * the rest, leaving later views and orderFormNo unset; without push data nothing is filled.
	 */
	private void loadParkInfo() {
		if (pushData == null) {
			return;
		}
		try {
			JSONObject jsonData = new JSONObject(pushData);
			Log.e("push data", jsonData.toString());
			String carParkId = jsonData.getString("carParkId");
			carParkName = jsonData.getString("carParkName");
			parkName.setText(carParkName);
			parkLatitude = jsonData.getDouble("latitude");
			parkLongitude = jsonData.getDouble("longitude");
			String parkPrice = jsonData.getString("parkPrice");
			int parkingEmptyNum = jsonData.getInt("parkingEmptyNum");
			String tollManName = jsonData.getString("name");
			// Read as a double and narrowed to float because RatingBar takes a float.
			float rating = (float) jsonData.getDouble("rating");
			String tollManPhone = jsonData.getString("phone");
			String tollManImage = jsonData.getString("imgurl");
			orderFormNo = jsonData.getString("orderFormNo");

			parkName.setText(carParkName);
			// Example: a parkPrice of "5" shows as "费用：5元/小时"; the empty-space count is formatted
			// the same way.
			priceText.setText("费用：" + parkPrice + "元/小时");
			emptySpacesText.setText("空位：" + parkingEmptyNum + "个");
			tollmanName.setText(tollManName);
			tollmanRating.setRating(rating);
			tollmanPhone.setText(tollManPhone);
			tollmanImage.setImageUrl(tollManImage,
					imageLoader);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here. imageLoader must be set before loadParkInfo uses it, and the views must
	 * be bound before they are filled. userPhoneId falls back to "" when no login is stored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_park);
		imageLoader = RequestHelper.getImageLoader();
		requestQueue = RequestHelper.getRequestQueue();
		userPhoneId = getSharedPreferences("login_user",
				MODE_PRIVATE).getString("user_id", "");

		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}

		initNavi();
		initViews();
		// If the intent has no "push_extra" string, this is null and loadParkInfo returns at once.
		pushData = getIntent().getStringExtra("push_extra");
		loadParkInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// aMapNavi came from getInstance, so the listener is detached here to stop route callbacks
		// from reaching this finished activity.
		aMapNavi.removeAMapNaviListener(this);
	}

	/**
	 * Builds a one-leg drive route from the last known user position to the park. startPoints and
	 * endPoints are cleared first, so each call sends one start and one end.
	 */
	final void calculateRoute() {
		NaviLatLng start = new NaviLatLng(userLatitude, userLongitude);
		NaviLatLng end = new NaviLatLng(parkLatitude, parkLongitude);
		startPoints.clear();
		endPoints.clear();
		startPoints.add(start);
		endPoints.add(end);
		// No waypoints are passed, and the default driving strategy is used. The result arrives
		// later in onCalculateRouteSuccess or onCalculateRouteFailure.
		aMapNavi.calculateDriveRoute(startPoints, endPoints, null,
				AMapNavi.DrivingDefault);
		loadingDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receive_park_back:
			this.finish();
			break;
		case R.id.receive_tollman_phone:
			// ACTION_DIAL opens the dialer with the number currently shown pre-filled; it does not
			// place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ tollmanPhone.getText().toString()));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startIntent(callIntent);
			break;
		case R.id.receive_navigator:
			// A new non-cancelable dialog is created on every tap; only the two route callbacks
			// dismiss it.
			routeDialog = new ProgressDialog(this);
			routeDialog.setMessage("请稍候");
			routeDialog.setCancelable(false);
			routeDialog.show();

			// A location request is sent on every tap, even when a position is already known;
			// results go to LocationRequestListener.
			locationManager.requestLocationData(
					"lbs", -1L, 100.0F,
					new LocationRequestListener(this));
			
			// Without a location yet, routing waits for the first fix
			if (userLatitude != 0 || userLongitude != 0) {
				calculateRoute();
			} else {
				// Only exactly 0.0 for both coordinates counts as no fix. For example, (0.0, 0.0)
				// sets this flag, while (31.2, 0.0) routes at once.
				pendingNavi = true;
			}

			break;
		case R.id.receive_cancel:
			CancelDialog cancelDialog = new CancelDialog(this);
			cancelDialog.setCanceledOnTouchOutside(true);
			cancelDialog.show();
			// The reason listener is attached after show() and is given both this activity and the
			// dialog.
			cancelDialog.setOnReasonSelectedListener(new CancelDialogListener(this, cancelDialog));
		}
	}

	/**
	 * The empty callbacks in this class are required by the two AMap listener interfaces; this
	 * screen acts only on the route calculation results.
	 */
	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	/**
	 * Set when navigation is requested before any position is known, marking that routing still
	 * has to happen.
	 */
	boolean pendingNavi = false;
	
	
	

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Both dialogs are closed because a navigator tap shows routeDialog and calculateRoute
		// shows loadingDialog.
		routeDialog.dismiss();
		loadingDialog.dismiss();
		Intent naviIntent = new Intent(ReceiveActivity.this,
				SimpleNaviActivity.class);
		// REORDER_TO_FRONT brings an existing SimpleNaviActivity in the task forward instead of
		// stacking a new one.
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		bundle.putInt("activityindex", 2);
		// activityindex 2 and isemulator false are read by SimpleNaviActivity; false asks for real
		// guidance rather than an emulated run.
		bundle.putBoolean("isemulator", false);
		naviIntent.putExtras(bundle);
		startActivity(naviIntent);
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// Closing both dialogs lets the user tap the navigator button again after the toast.
		routeDialog.dismiss();
		loadingDialog.dismiss();
		showToast("路径规划失败");
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onLockMap(boolean isLock) {
	}

	@Override
	public void onNaviCancel() {
	}

	@Override
	public void onNaviMapMode(int mode) {
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onScanViewButtonClick() {
	}
}

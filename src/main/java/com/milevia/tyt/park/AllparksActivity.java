/*
 * Lists car parks near the device in a pull-to-refresh list and starts in-app navigation to one of
 * them. Parks are fetched from the server by position, in pages of `limit` (5) within a distance
 * of 2000. onCreate reads the stored user id, starts location updates and sets up the navigation
 * listeners. It then builds the shared list, adapter and progress dialog, and finally wires the
 * views, which post DelayedLoadRunnable to run 500 ms later. loadParks defers itself through
 * loadPending until onLocationChanged has stored a first position. Route results arrive at
 * onCalculateRouteFailure and onCalculateRouteSuccess, which dismiss the dialog the adapter was
 * given.
 */
package com.milevia.tyt.park;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.ParkEntity;
import com.milevia.tyt.navi.NaviHelper;
import com.milevia.tyt.navi.SimpleNaviActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部车位
 */
public class AllparksActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener, AMapNaviListener, AMapNaviViewListener {

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private String userId;
	private ImageView backButton;
	private ImageView searchButton;
	private LocationManagerProxy locationManager;
	private double latitude;
	private double longitude;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();

	/**
	 * Set by loadParks while no position is known. onLocationChanged then runs the deferred load
	 * once and clears the flag.
	 */
	private boolean loadPending = false;

	PullToRefreshListView listView;
	ParkAdapter parkAdapter;

	/**
	 * startOffset and offset both begin at 0. loadMoreParks sends offset with limit, so with
	 * offset 5 it sends offset 5 and limit 5.
	 */
	int startOffset = 0;
	int offset = startOffset;
	private int limit = 5;

	/**
	 * The same list instance is handed to parkAdapter in onCreate, so it must be created before
	 * the adapter.
	 */
	List<ParkEntity> parks;
	private AMapNavi aMapNavi;

	private com.handmark.pulltorefresh.library.k<ListView> refreshListener = new ParksRefreshListener(this);

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.park_allparks_back);
		backButton.setOnClickListener(this);
		searchButton = (ImageView) findViewById(R.id.park_allparks_search);
		searchButton.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.park_allparks_listview);
		listView.a(parkAdapter);
		listView.a(refreshListener);

		// The Handler was created with the activity on the main thread, so the runnable runs there
		// 500 ms after the views are wired.
		handler.postDelayed(new DelayedLoadRunnable(this), 500L);
	}

	/**
	 * Always sends offset 0, so it fetches the first page. A stored position of exactly 0,0 counts
	 * as no location yet, which is also the fields' default value.
	 */
	final void loadParks() {
		// no location yet: load once the first location arrives
		if (latitude == 0 && longitude == 0) {
			loadPending = true;
		} else {
			// If a put throws (JSONObject rejects NaN or infinite doubles), the stack trace is
			// printed and the request is still sent with the keys added so far.
			JSONObject param = new JSONObject();
			try {
				param.put("latitude", latitude);
				param.put("longitude", longitude);
				param.put("offset", 0);
				param.put("limit", limit);
				param.put("distance", 2000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("getParkData param", param.toString());
			// Volley delivers the success or error callback on the main thread; both listeners
			// hold this activity.
			JsonPostRequest getParkDataReq = new JsonPostRequest(
					Request.Method.POST, TytApplication.serverBaseUrl
							+ "carParks/getParkingList.do", param,
					new ParksSuccessListener(this), new ParksErrorListener(this));
			requestQueue.add(getParkDataReq);
		}
	}

	/**
	 * Unlike loadParks it has no location check and sends the current offset. Before the first fix
	 * it therefore posts latitude and longitude as 0.
	 */
	final void loadMoreParks() {
		JSONObject param = new JSONObject();
		try {
			param.put("latitude", latitude);
			param.put("longitude", longitude);
			param.put("offset", offset);
			param.put("limit", limit);
			param.put("distance", 2000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("loadMoreParkData param", param.toString());
		JsonPostRequest getParkDataReq = new JsonPostRequest(
				Request.Method.POST, TytApplication.serverBaseUrl
						+ "carParks/getParkingList.do", param,
				new LoadMoreSuccessListener(this), new LoadMoreErrorListener(this));
		requestQueue.add(getParkDataReq);
	}

	/**
	 * Order matters here: parks must exist before the adapter, and the adapter and progress dialog
	 * must exist before initViews attaches the adapter to the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_allparks);

		SharedPreferences preferences = getSharedPreferences(
				"login_user", Context.MODE_PRIVATE);
		// Empty string when no user id has been stored.
		userId = preferences.getString("user_id", "");

		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// Updates go to this activity's AMapLocation overload, with a 60 000 ms interval and a
			// minimum distance of 100.
			locationManager.requestLocationData(
					"lbs", 60 * 1000, 100, this);
		}

		NaviHelper naviHelper = NaviHelper.getInstance(this);
		naviHelper.init();
		// The shared navigation instance is first given NaviHelper and then this activity through
		// setAMapNaviListener. onDestroy removes this activity and destroys the instance.
		AMapNavi.getInstance(this).setAMapNaviListener(naviHelper);
		NaviHelper.getInstance(this).start();
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.setAMapNaviListener(this);

		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();

		parks = new ArrayList<ParkEntity>();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);

		parkAdapter = new ParkAdapter(this, parks, imageLoader,
				aMapNavi, progressDialog);

		initViews();
	}

	/**
	 * Releases location updates, detaches this activity from navigation, destroys the shared
	 * navigation instance, and stops and releases NaviHelper, all before calling super.
	 */
	@Override
	protected void onDestroy() {
		releaseLocation();
		aMapNavi.removeAMapNaviListener(this);
		AMapNavi.getInstance(this).destroy();
		NaviHelper.getInstance(this).stop();
		NaviHelper.getInstance(this).release();
		super.onDestroy();
	}

	/**
	 * Can be called repeatedly: once locationManager is null, later calls skip the release.
	 */
	private void releaseLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onClick(View view) {
		// Only the back image finishes the activity. Any other id reaches default and does
		// nothing.
		switch (view.getId()) {
		case R.id.park_allparks_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 监听器方法
	 */

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int wayID) {

	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// Dismisses the shared progressDialog and shows a toast; errorInfo is not used.
		progressDialog.dismiss();
		showToast("路径规划失败");
	}

	@Override
	public void onCalculateRouteSuccess() {
		progressDialog.dismiss();
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		// REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead of stacking a
		// second one. The extras ask for non-emulated navigation with activityindex 1.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle data = new Bundle();
		data.putBoolean("isemulator", false);
		data.putInt("activityindex", 1);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int type, String text) {

	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation naviLocation) {

	}

	@Override
	public void onNaviCancel() {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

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
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onScanViewButtonClick() {

	}

	@Override
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLockMap(boolean isLock) {

	}

	/**
	 * The android.location overload required by the interface is left empty; positions arrive
	 * through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * Every fix overwrites the stored position. The deferred load runs only when loadParks was
	 * blocked earlier. A fix at exactly 0,0 would make loadParks set the flag again, and the next
	 * line then clears it.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		latitude = amapLocation.getLatitude();
		longitude = amapLocation.getLongitude();
		if (loadPending) {
			loadParks();
			loadPending = false;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Last stored fix; both getters return 0 until the first location arrives.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

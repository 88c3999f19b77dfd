/*
 * Shows the user's surroundings on an AMap map with nearby parking lots that can be filtered,
 * searched and routed to. The location source feeds each fix into the map and recenters the
 * camera. Each time the camera settles, the visible rectangle is posted to the parking server.
 * Parks come back as MarkerOptions whose title starts with "^" and whose snippet packs six
 * "&"-separated fields; filterMarkers narrows them by status and showMarkers draws only those on
 * screen. Tapping a park opens a custom info window whose two buttons either draw a driving route
 * on this map or start turn-by-turn navigation in another activity, while a place search jumps to
 * the first matching POI.
 */
package com.milevia.tyt.nearby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.kong.rangebar.vertical.RangeBar;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.login.LoginActivity;
import com.milevia.tyt.mine.MineActivity;
import com.milevia.tyt.navi.NaviHelper;
import com.milevia.tyt.navi.SimpleNaviActivity;
import com.milevia.tyt.park.ParkActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.KeyboardUtil;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.util.ServerConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for text input, clicks, location fixes, info windows, camera, map and
 * marker events, navigation, route search and the range bar callback a. Of the navigation listener
 * methods, only the two route-calculation callbacks do any work.
 */
public class NearbyActivity extends BaseActivity implements TextWatcher,
		OnClickListener, AMapLocationListener, InfoWindowAdapter,
		OnCameraChangeListener, OnInfoWindowClickListener, OnMapClickListener,
		OnMarkerClickListener, LocationSource, AMapNaviListener,
		OnRouteSearchListener, com.kong.rangebar.vertical.c {

	/**
	 * Obtained from mapView in initViews; every map call after onCreate goes through it.
	 */
	AMap aMap;
	private MapView mapView;
	/**
	 * Created lazily in activate and set back to null in deactivate; the locate button in onClick
	 * calls it directly, so activate must have run by then.
	 */
	private LocationManagerProxy locationManager;
	/**
	 * Set by the map when it activates this LocationSource; onLocationChanged ignores fixes while
	 * it is null, so no fix is handled after deactivate.
	 */
	private OnLocationChangedListener locationListener;
	private ProgressDialog loadingDialog = null;
	private LinearLayout parkTabLayout, profileTabLayout;
	AutoCompleteTextView searchInput;
	private LinearLayout moreLayout;
	private LinearLayout moreGridLayout;
	private GridView gridView;
	private RelativeLayout routeDeleteLayout;
	private LinearLayout titlebarLayout;// 顶部固定条
	private FrameLayout maskLayout;
	private ImageView locateIcon, locateIconActive;
	MenuGridAdapter menuAdapter;
	private RequestQueue requestQueue;
	private String userId;
	private String cityCode;
	/**
	 * Updated on every settled camera move; tapping a cluster marker zooms to one level beyond it.
	 */
	private float zoomLevel = 15.4f; // 级别定为15.4
	private double targetLatitude, targetLongitude;// 地图中心点经纬度
	/**
	 * Both stay 0 until the first fix; route search uses them as its start point, and
	 * onCameraChangeFinish tests them against the visible bounds.
	 */
	double myLatitude, myLongitude;// 我的位置经纬度

	/**
	 * showMarkers uses these as the pixel bounds for projected marker points.
	 */
	private int screenWidth, screenHeight;// 屏幕像素宽高

	/**
	 * Each entry's title is "^" plus the park name, and its snippet is
	 * status&price&address&spaceCount&parksState&priceText; getInfoWindow, render and
	 * filterMarkers all split it on "&" and read fields by index.
	 */
	ArrayList<MarkerOptions> allMarkerOptions = new ArrayList<MarkerOptions>();// 加载的所有的marker的位置、名称、类型
	/**
	 * Cleared and rebuilt from scratch on each showMarkers call.
	 */
	private ArrayList<MarkerOptions> visibleMarkerOptions = new ArrayList<MarkerOptions>();// 当前地图显示范围内可见的marker的位置、名称、类型
	/**
	 * Null until the first showMarkers call; each later call removes these markers before adding
	 * the new set.
	 */
	private List<Marker> addedMarkers;// 已添加到地图上的marker
	private int maxMarkers = 100;// 屏幕内允许同时存在的marker个数
	/**
	 * The park marker whose info window was last opened by a tap; it is set back to null when the
	 * same marker is tapped again.
	 */
	private Marker selectedMarker;// 当前被点击选中的marker
	/**
	 * Holds the marker of the last POI search result, so the next search can remove it.
	 */
	Marker centerMarker;// 地图中心点标记

	RouteSearch routeSearch;// 路线搜索
	private DrivingRouteOverlay routeOverlay;
	private DriveRouteResult driveRouteResult;
	/**
	 * Created in initMap; the navigate button in render shows it, and both navigation route
	 * callbacks dismiss it.
	 */
	ProgressDialog routeDialog;

	PoiSearch.Query poiQuery;
	List<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
	Handler handler = new Handler();// 用于处理菜单消息.

	RangeBar rangeBar;

	private Marker xixiMarker;// 此为测试用

	/**
	 * 用户缩放地图后,重新加载可视区域内的车位信息,需要传递当前地图的四角经纬度.
	 * 
	 * menu筛选： 1.显示全部； 2.显示空闲车位； 3.显示优惠车位； 4.显示共享车位；
	 */

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Only park markers, whose titles loadParks prefixes with "^", get a custom window; every
		// other marker gets null here, as it also does from getInfoContents.
		if (marker.getTitle().startsWith("^")) {
			View infoWindow = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			// The first snippet field is the status code; statuses 2, 3, 6 and 7 get the icon_56
			// background, the same set filterMarkers treats as discounted. For a snippet starting
			// "3&", the status is 3, so icon_56 is used. A non-numeric first field makes parseInt
			// throw.
			int status = Integer.parseInt(marker.getSnippet().split("&")[0]);
			if (status == 2 || status == 3 || status == 6 || status == 7) {
				infoWindow.setBackgroundResource(R.drawable.icon_56);
			} else {
				infoWindow.setBackgroundResource(R.drawable.icon_02);
			}
			render(marker, infoWindow);
			return infoWindow;
		} else {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK closes this screen; every other result is ignored.
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	private long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the last hinted press finishes the activity and ends
		// the process. Otherwise the press only shows a hint and restarts the window. Because the
		// field starts at 0, the first press shows the hint.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			showToast("再按一次退出程序");
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		// The navigate button in render shows routeDialog before calling calculateDriveRoute, so
		// both outcomes dismiss it.
		routeDialog.dismiss();
		showToast("路径规划失败");
	}

	@Override
	public void onCalculateRouteSuccess() {
		routeDialog.dismiss();
		// REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead of stacking a new
		// one. The extras pass activityindex 0 and isemulator false.
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		bundle.putInt("activityindex", 0);
		bundle.putBoolean("isemulator", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		zoomLevel = cameraPosition.zoom;
		Log.e("onCameraChangeFinish", "onCameraChangeFinish,zoom="
				+ zoomLevel);
		// The active locate icon shows only while the user's position lies inside the visible
		// region. Before the first fix, that position is 0,0.
		LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
		LatLng myLocation = new LatLng(myLatitude, myLongitude);
		if (bounds.contains(myLocation)) {
			locateIcon.setVisibility(View.GONE);
			locateIconActive.setVisibility(View.VISIBLE);
		} else {
			locateIconActive.setVisibility(View.GONE);
			locateIcon.setVisibility(View.VISIBLE);
		}
		LatLng latlng = cameraPosition.target;
		targetLatitude = latlng.latitude;
		targetLongitude = latlng.longitude;
		// Below zoom 14 no request is sent; the parks already loaded are filtered and redrawn for
		// the new view. At 14 or above the visible rectangle is fetched, and the response redraws
		// the markers itself. For example, zoom 13.9 only refilters, while 15.4 loads.
		if (zoomLevel < 14) {
			filterMarkers(rangeBar.a());
		} else {
			// 此处将去加载指定范围内的车位信息
			loadParks(bounds);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.nearby_navibar_btn2:
			// Opens ParkActivity and finishes this screen.
			openActivity(ParkActivity.class);
			finish();
			break;
		case R.id.nearby_navibar_btn3:
			// Login state comes from the is_login flag in the login_user preferences. When the
			// user is not logged in, LoginActivity opens on top and this screen stays; when logged
			// in, MineActivity replaces it.
			SharedPreferences sp = getSharedPreferences("login_user",
					MODE_PRIVATE);
			if (sp == null || !sp.getBoolean("is_login", false)) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(MineActivity.class);
				finish();
			}
			break;
		case R.id.nearby_location_iv:
			// Reuses the existing manager with the same arguments as activate to request a fresh
			// fix, which onLocationChanged then uses to recenter the map.
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 100,
					NearbyActivity.this);
			break;
		case R.id.nearby_mask:
			hideMenu();
			break;
		case R.id.nearby_search:
			// Restores the cursor that searchPois hides.
			searchInput.setCursorVisible(true);
			break;
		case R.id.nearby_more:
			// The grid's visibility decides whether this tap opens or closes the menu.
			if (moreGridLayout.getVisibility() == View.VISIBLE) {
				hideMenu();
			} else {
				showMenu();
			}
			break;
		case R.id.nearby_route_del:// 删除当前显示的路线.
			// Hides the delete button and erases the drawn route; the last route result stays
			// stored.
			routeDeleteLayout.setVisibility(View.GONE);
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// menuAdapter must exist before initViews attaches it to the grid, and requestQueue must
		// exist before ServerConfigLoader uses it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		menuAdapter = new MenuGridAdapter(this, menuItems,3);
		requestQueue = RequestHelper.getRequestQueue(); // 初始化队列
		SharedPreferences sp = getSharedPreferences("login_user", MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		// The shared NaviHelper is installed as navigation listener here; initMap, reached through
		// initViews, later also registers this activity on the same AMapNavi instance.
		NaviHelper naviHelper = NaviHelper.getInstance(this);
		naviHelper.init();
		AMapNavi.getInstance(this).setAMapNaviListener(naviHelper);
		DisplayMetrics dm = new DisplayMetrics();
		// The pixel size read here is the on-screen test in showMarkers.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mapView = (MapView) findViewById(R.id.map);
		// Runs before initViews, which reads the map from this view.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		rangeBar = (RangeBar) findViewById(R.id.nearby_rangebar);
		rangeBar.a(this);
		// Server configuration is loaded only once the application reports it is initialized.
		if (TytApplication.getInstance().isInitialized()) {
			ServerConfigLoader scl = new ServerConfigLoader(this);
			scl.load(requestQueue, false);
		}
		checkNetwork(this);// 检查网络
		initViews();
	}

	@Override
	public void onDestroy() {
		// Tears down in this order: this activity's navigation listener, the map view, the
		// location source through deactivate, the navigation engine, then the helper.
		super.onDestroy();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		mapView.onDestroy();
		this.deactivate();
		AMapNavi.getInstance(this).destroy();
		NaviHelper.getInstance(this).stop();
		NaviHelper.getInstance(this).destroy();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// The route button in render showed the loading dialog before the async search, so it is
		// hidden whatever the result.
		hideLoading();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				// 取得第一条建议路线
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				// Only one route overlay is kept. An earlier overlay is removed before the new one
				// is drawn, and the delete button becomes visible so the user can clear it.
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				routeOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				routeOverlay.addToMap();
				routeOverlay.zoomToSpan();//当前视图缩放到可视的所有规划范围.
				routeDeleteLayout.setVisibility(View.VISIBLE);
			} else {
				showToastById(R.string.no_result);
			}
		} else if (rCode == 27) {
			showToastById(R.string.error_network);
		} else if (rCode == 32) {
			showToastById(R.string.error_key);
		} else {
			// Any other code is appended to the generic text; for example, code 30 shows the
			// error_other string followed by 30.
			showToast(getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the window itself only closes it.
		marker.hideInfoWindow();
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are handled only while the map holds an active listener. Each accepted fix records
		// the position and the city code used by input tips and POI search, forwards the fix so
		// the map draws the location dot, and recenters at zoom 15.4.
		if (locationListener != null && amapLocation != null) {
			Log.i("onLocationChanged", "onLocationChanged");
			myLatitude = amapLocation.getLatitude();
			myLongitude = amapLocation.getLongitude();
			cityCode = amapLocation.getCityCode();
			locationListener.onLocationChanged(amapLocation);
			// Turns the location dot to match the current camera bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
			locateIcon.setVisibility(View.GONE);
			locateIconActive.setVisibility(View.VISIBLE);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude,myLongitude), 15.4f));
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on empty map closes the open park window; selectedMarker keeps its value.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.e("onMarkerClick",
				"###################onMarkerClick:" + marker.getTitle());
		// Park markers toggle their info window and remember which one is open. A marker titled
		// "cluster" zooms in by one level on its position; for example, zoom 15.4 becomes 16.4.
		// Returning true marks the tap as handled.
		if (marker.getTitle().startsWith("^")) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				selectedMarker = null;
			} else {
				marker.showInfoWindow();
				selectedMarker = marker;
			}
		} else if (marker.getTitle().equals("cluster")) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(marker.getPosition().latitude, marker
							.getPosition().longitude), zoomLevel + 1));
		}
		return true;
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view is kept in step with each lifecycle call of this activity; onResume and
		// onSaveInstanceState forward the same way.
		mapView.onPause();
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke starts a new input-tips request for the trimmed text. The request uses
		// the city code from the last fix, which is null before any fix arrives.
		String newText = s.toString().trim();
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// A successful reply replaces the dropdown adapter with the tip names; a non-zero
				// code leaves the previous suggestions in place.
				if (rCode == 0) {
					List<String> listString = new ArrayList<String>();
					for (int i = 0; i < tipList.size(); i++) {
						listString.add(tipList.get(i).getName());
					}
					ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.route_inputs, listString);
					searchInput.setAdapter(aAdapter);
					aAdapter.notifyDataSetChanged();
				}
			}
		});
		try {
			inputTips.requestInputtips(newText, cityCode);
		} catch (com.amap.api.services.core.AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	public void a(RangeBar bar, int position, int total) {
		filterMarkers(position);
		String desc = "全部";
		switch (position) {
		case 0:
			desc = "全部";
			break;
		case 1:
			desc = "空闲";
			break;
		case 2:
			desc = "优惠";
			break;
		case 3:
			desc = "共享";
			break;
		}
		bar.a(desc);
	}

	private void loadParks(LatLngBounds bounds) {
		// Sends the southwest and northeast corners of the visible rectangle, always with filter
		// 0; status filtering is done locally by filterMarkers. The request runs on the shared
		// Volley queue and replies asynchronously, so several requests can be pending after quick
		// camera moves.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("lowerLeftLongitude", bounds.southwest.longitude);// 西南
			jsonData.put("lowerLeftLatitude", bounds.southwest.latitude);// 西南
			jsonData.put("upperRightLongitude", bounds.northeast.longitude);// 东北
			jsonData.put("upperRightLatitude", bounds.northeast.latitude);// 东北
			jsonData.put("filter", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST,
				TytApplication.parkingLocationUrl, jsonData,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Each response adds its parks to allMarkerOptions, replacing the ones
						// already loaded. Entries from earlier loads stay in the list, so a filter
						// pass works on everything loaded so far, not only the current rectangle.
						JSONArray array = new JSONArray();
						BitmapDescriptor icon = null;
						try {
							// A response without a "parks" array throws JSONException and is
							// dropped. An empty array adds nothing and causes no redraw.
							array = response.getJSONArray("parks");
							if (array != null && array.length() > 0) {
								for (int idx = 0; idx < array.length(); idx++) {
									// getDouble, getInt and getString throw on a missing or
									// mistyped field, which ends the loop. In that case, parks
									// after the bad one in this response are not added, and no
									// redraw happens.
									JSONObject park = array.getJSONObject(idx);
									LatLng position = new LatLng(park
											.getDouble("latitude"), park
											.getDouble("longitude"));
									// parksSvrCode picks the icon and becomes the first snippet
									// field.
									int status = park.getInt("parksSvrCode");
									icon = getMarkerIcon(status);
									MarkerOptions mo = new MarkerOptions()
											.position(position)
											.title("^"+park.getString("name"))
											.icon(icon)
											.snippet(
													status
															+ "&"
															+ park.getInt("price")
															+ "&"
															+ park.getString("address")
															+ "&"
															+ park.getInt("spaceCount")
															+ "&"
															+ park.getString("parksState")
															+ "&"
															+ (park.getString("priceHourCommon").length()>10?(park.getString("priceHourCommon").substring(0, 9).replaceAll("\",\"", "\n")+"..."):park.getString("priceHourCommon").replaceAll("\",\"", "\n")));
									// A priceHourCommon longer than 10 characters keeps only its
									// first 9 characters plus "...". For example, a 15-character
									// value becomes 9 characters followed by "...". Each "\",\""
									// separator becomes a line break.
									// A park loaded before is replaced, so panning over a loaded
									// area adds no duplicates.
									for (int old = allMarkerOptions.size() - 1; old >= 0; old--) {
										// Two entries count as the same park only when both the
										// position and the "^"-prefixed name match exactly.
										if (allMarkerOptions.get(old).getPosition().equals(position)
												&& mo.getTitle().equals(allMarkerOptions.get(old).getTitle())) {
											allMarkerOptions.remove(old);
										}
									}
									// The merged park goes to the end, so the newest entries come
									// last.
									allMarkerOptions.add(mo);
								}
								// The redraw runs once per response, after all of its parks have
								// been merged.
								filterMarkers(rangeBar.a());//默认显示全部.
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					/**
					 * 根据停车场状态码获取停车场图标
					 */
					protected BitmapDescriptor getMarkerIcon(int status) {
						// An unknown code falls back to icon_02. The pairs 2 and 6, 3 and 7, and 4
						// and 8 share icons, so regular and shared parks in those states look
						// alike.
						int resId = R.drawable.icon_02;
						switch (status) {
						case 0:// 普通关闭(不可用)_闲置
							resId = R.drawable.icon_16;
							break;
						case 1:// 普通可用状态_空闲
							resId = R.drawable.icon_06;
							break;
						case 2:// 普通价格可变_特惠
							resId = R.drawable.icon_03;
							break;
						case 3:// 普通服务可变_优惠
							resId = R.drawable.icon_05;
							break;
						case 4:// 普通满位状态_满位
							resId = R.drawable.icon_04;
							break;
						case 5:// 共享关闭(不可用)_闲置
							resId = R.drawable.icon_17;
							break;
						case 6:// 共享价格可变_特惠
							resId = R.drawable.icon_03;
							break;
						case 7:// 共享服务可变_优惠
							resId = R.drawable.icon_05;
							break;
						case 8:// 共享满位状态_满位
							resId = R.drawable.icon_04;
							break;
						default:
							break;
						}
						return BitmapDescriptorFactory.fromResource(resId);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast; the loaded parks and drawn markers
						// stay as they were.
						showToastById(R.string.request_failure);
					}
				});
		requestQueue.add(request);
	}

	private void render(Marker marker, View view) {
		// Fills the window from the marker: the name without "^", then the snippet fields by
		// index. For the snippet "3&8&Main St&120&open&5/h", it shows the hot flag with "8", the
		// address "Main St", "总车位：120", the state "open" and the price "5/h". A snippet with fewer
		// than six fields throws ArrayIndexOutOfBoundsException.
		String title = marker.getTitle().substring(1);
		((TextView) view.findViewById(R.id.info_parkname)).setText(title);
		String[] infos = marker.getSnippet().split("&");
		int status = Integer.parseInt(infos[0]);
		// getInfoWindow inflates a fresh view on every call, so flags shown here never carry over
		// to another park's window.
		if(status==2||status==3||status==6||status==7){
			((ImageView) view.findViewById(R.id.info_hot_flag)).setVisibility(View.VISIBLE);
			TextView hotCommon=(TextView) view.findViewById(R.id.info_hot);
			hotCommon.setVisibility(View.VISIBLE);
			hotCommon.setText(infos[1]);
		}
		((TextView) view.findViewById(R.id.info_address)).setText(infos[2]);
		((TextView) view.findViewById(R.id.info_space)).setText("总车位："+infos[3]);
		
		TextView infoStatus = (TextView) view.findViewById(R.id.info_status);
		infoStatus.setText(infos[4]);
		// 判断状态码,修改停车场状态颜色，status为0至3时颜色为绿色，其余为红色
		if (status == 0 || status == 1 || status == 2
				|| status == 3) {
			infoStatus.setTextColor(getResources().getColor(
					R.color.park_status_green));
		} else {
			infoStatus.setTextColor(0xfff94a4a); // 定义颜色码范围值
		}
		
		((TextView) view.findViewById(R.id.info_price)).setText(infos[5]);
		// Copied into finals so both click listeners below can capture this park's position.
		final double latitude = marker.getPosition().latitude;
		final double longitude = marker.getPosition().longitude;

		LinearLayout navi = (LinearLayout) view
				.findViewById(R.id.info_navigator);
		LinearLayout route = (LinearLayout) view.findViewById(R.id.info_route);
		// Starts navigation toward this park with only an end point given. routeDialog shows only
		// if calculateDriveRoute did not throw, and onCalculateRouteSuccess or
		// onCalculateRouteFailure later dismisses it.
		navi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();
				endPoints.add(new NaviLatLng(latitude, longitude));
				try {
					AMapNavi.getInstance(NearbyActivity.this).calculateDriveRoute(
							endPoints, null, AMapNavi.DrivingDefault);
					routeDialog.setMessage("正在计算路线");
					routeDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始搜索路径规划方案
				showLoading();
				// Plans from the last fix to this park, and onDriveRouteSearched draws the result.
				// Before any fix arrives, the start is 0,0.
				LatLonPoint startPoint = new LatLonPoint(myLatitude, myLongitude);
				LatLonPoint endPoint = new LatLonPoint(latitude, longitude);
				final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
						startPoint, endPoint);
				final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
						fromAndTo, RouteSearch.DrivingDefault, null, null, "");
				routeSearch.calculateDriveRouteAsyn(query);
			}
		});
	}

	private void showMarkers(List<MarkerOptions> markers) {
		// Keeps only options whose projected point lies within 0..screenWidth and 0..screenHeight
		// pixels, bounds included. On a 1080x1920 screen, a point at (1080, 500) is kept and
		// (1081, 500) is dropped.
		Projection projection = aMap.getProjection();
		visibleMarkerOptions.clear();
		for (MarkerOptions mo : markers) {
			Point point = projection.toScreenLocation(mo.getPosition());
			if (point.x >= 0 && point.y >= 0 && point.x <= screenWidth
					&& point.y <= screenHeight) {
				visibleMarkerOptions.add(mo);
			}
		}
		// Every previously drawn marker is removed before the visible set is added again, so an
		// open info window closes on each redraw and selectedMarker then refers to a removed
		// marker.
		if (addedMarkers != null && !addedMarkers.isEmpty()) {
			for (Marker m : addedMarkers) {
				m.remove();
			}
		}
		// The returned list is what the next call removes.
		addedMarkers = aMap.addMarkers(visibleMarkerOptions, false);
	}

	/**
	 * menu筛选
	 * 
	 * @param type
	 *            0:显示全部车位 ; 1:显示空闲车位 ; 2:显示优惠车位 ; 3:显示共享车位
	 */

	private void filterMarkers(int type) {
		// Each case reads the status from the first snippet field. Type 1 keeps statuses 0 to 3,
		// type 2 keeps 2, 3, 6 and 7, and type 3 keeps 1, 3, 5 and 7. A park with status 3 shows
		// under all four types. Any other type leaves the map as it is.
		switch (type) {
		case 0:
			showMarkers(allMarkerOptions);
			break;
		case 1:// 空闲
			List<MarkerOptions> c1MarkerOptions = new ArrayList<MarkerOptions>();
			for (MarkerOptions m : allMarkerOptions) {
				String markerSnippet = m.getSnippet();
				// 空闲可用　 共享空闲
				int status = Integer.parseInt(markerSnippet.split("&")[0]);
				if (status == 0 || status == 1 || status == 2 || status == 3
						) {
					c1MarkerOptions.add(m);
				}
			}
			showMarkers(c1MarkerOptions);
			break;
		case 2:// 优惠
			List<MarkerOptions> c2MarkerOptions = new ArrayList<MarkerOptions>();
			for (MarkerOptions m : allMarkerOptions) {
				String markerSnippet = m.getSnippet();
				// 优惠、收费标准变更及部分优惠
				int status = Integer.parseInt(markerSnippet.split("&")[0]);
				if (status == 2 || status == 3 || status == 6 || status == 7
						) {
					c2MarkerOptions.add(m);
				}
			}
			showMarkers(c2MarkerOptions);
			break;
		case 3:// 共享
			List<MarkerOptions> c3MarkerOptions = new ArrayList<MarkerOptions>();
			for (MarkerOptions m : allMarkerOptions) {
				String markerSnippet = m.getSnippet();
				// 可用共享及部分可用共享
				int status = Integer.parseInt(markerSnippet.split("&")[0]);
				if (status == 1 || status == 3 || status == 5 || status == 7
						) {
					
					c3MarkerOptions.add(m);
				}
			}
			showMarkers(c3MarkerOptions);
			break;

		default:
			break;
		}
	}

	/**
	 * 此Marker供测试使用.
	 * 
	 * @param snippet
	 */
	final void addXixiMarker(String snippet) {
		// Only one such marker exists at a time; its title has no "^", so tapping it opens no
		// custom window and onMarkerClick takes no action for it.
		if (xixiMarker != null) {
			xixiMarker.remove();
		}
		MarkerOptions mo = new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(new LatLng(30.280188, 120.070022)).title("西溪")
				.snippet(snippet)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_06));
		xixiMarker = aMap.addMarker(mo);
		hideMenu();
	}

	private void initViews() {
		// The map must be fetched and set up before the views below, because the listeners
		// registered in initMap use fields set there.
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		initMap();

		titlebarLayout = (LinearLayout) findViewById(R.id.nearby_titlebar);
		maskLayout = (FrameLayout) findViewById(R.id.nearby_mask);
		maskLayout.setOnClickListener(this);

		locateIcon = (ImageView) findViewById(R.id.nearby_location_iv);
		locateIconActive = (ImageView) findViewById(R.id.nearby_location_iv2);
		locateIcon.setOnClickListener(this);

		parkTabLayout = (LinearLayout) findViewById(R.id.nearby_navibar_btn2);
		profileTabLayout = (LinearLayout) findViewById(R.id.nearby_navibar_btn3);
		parkTabLayout.setOnClickListener(this);
		profileTabLayout.setOnClickListener(this);

		searchInput = (AutoCompleteTextView) findViewById(R.id.nearby_search);
		searchInput.addTextChangedListener(this);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Search runs on the IME search action, or on any key-down event delivered with
				// the action, such as Enter from a hardware keyboard. Returning false lets the
				// default editor handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
					searchPois();
				}
				return false;
			}
		});
		moreLayout = (LinearLayout) findViewById(R.id.nearby_more);
		moreGridLayout = (LinearLayout) findViewById(R.id.nearby_more_grid);
		searchInput.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.nearby_gridView);
		gridView.setAdapter(menuAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 此为测试用
				switch (position) {
				case 0:
					addXixiMarker("2&优惠&北京市海淀-北京路-梧桐巷9幢&450&空闲&四重折扣");
					break;
				case 1:
					addXixiMarker("3&优惠&北京市海淀-北京路-梧桐巷10幢&350&空闲&三重折扣");
					break;
				case 2:
					addXixiMarker("4&优惠&北京市海淀-北京路-梧桐巷8幢&250&空闲&两重折扣");
					break;
				case 3:
					addXixiMarker("5&共享&北京市海淀-北京路-梧桐巷8幢&150&空闲&开锁费");
					break;
				case 4:
					addXixiMarker("7&共享&北京市海淀-北京路-梧桐巷8幢&50&空闲&延时费");
					break;
				case 5:
					addXixiMarker("8&共享&北京市海淀-北京路-梧桐巷8幢&0&空闲&开锁费+延时费");
					break;
				case 6:
					addXixiMarker("9&共享&北京市海淀-北京路-梧桐巷8幢&450&空闲&四重折扣");
					break;
				case 7:
					addXixiMarker("10&共享&北京市海淀-北京路-梧桐巷8幢&450&空闲&四重折扣");
					break;
				}
			}
		});
		routeDeleteLayout = (RelativeLayout) findViewById(R.id.nearby_route_del);
		routeDeleteLayout.setOnClickListener(this);
	}

	final void searchPois() {
		// Hides the keyboard and cursor, then asks for the first page of up to 10 POIs matching
		// the typed text in the current city; poiSearchListener handles the reply.
		showLoading();
		KeyboardUtil.hideSoftInput(searchInput);
		searchInput.setCursorVisible(false);
		searchInput.clearFocus();
		poiQuery = new PoiSearch.Query(searchInput.getText().toString(), "",
				cityCode);
		poiQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
		poiQuery.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, poiQuery);
		poiSearch.setOnPoiSearchListener(poiSearchListener);
		poiSearch.searchPOIAsyn();// 异步poi查询
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// 设置定位的类型为定位模式 ，可以由定位 LOCATION、跟随 LOCATION_ROTATE、地图根据面向方向旋转 LOCATION_ROTATE_MAP
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 在AMap基础功能图层之上添加定位图层，默认效果为地位一个蓝点
		myLocationStyle.strokeColor(0);// 设置定位蓝点精度圆圈的边框颜色 3D
		myLocationStyle.radiusFillColor(0);// 指定定位蓝点精度圆圈的填充颜色 3D
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style 2D
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false 2D
		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
		aMap.getUiSettings().setRotateGesturesEnabled(false);// 设置地图是否可以手动旋转
		NaviHelper.getInstance(this).start();
		AMapNavi.getInstance(this).setAMapNaviListener(this);
		routeDialog = new ProgressDialog(this);
		routeDialog.setCancelable(true);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * 开始搜索
	 */
	final void showLoading() {
		// The dialog is created once and reused, and its settings are reapplied on every call.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("正在搜索");
		loadingDialog.show();
	}

	final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void showMenu() {
		maskLayout.setVisibility(View.VISIBLE);
		moreGridLayout.setVisibility(View.VISIBLE);
		// The items are built only on the first open. The adapter was created in onCreate over
		// this same list, so adding items here and notifying it on the handler 300 ms later makes
		// the grid show them.
		if (menuItems == null || menuItems.size() == 0) {
			int[] imgArray = new int[] { R.drawable.icon_08,
					R.drawable.icon_09, R.drawable.icon_10, R.drawable.icon_11,
					R.drawable.icon_12, R.drawable.icon_13 };
			String[] strArray = new String[] { "停车场", "加油站", "修理店", "酒店",
					"咖啡馆", "饭店" };
			for (int idx = 0; idx < 6; idx++) {
				HashMap<String, Object> m = new HashMap<String, Object>();
				// idx never reaches 6, so idx % 6 is always idx.
				m.put("item_image", imgArray[idx % 6]);
				m.put("item_text", strArray[idx % 6]);
				menuItems.add(m);
			}
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				menuAdapter.notifyDataSetChanged();
			}
		}, 300);
		Animation gridIn = AnimationUtils.loadAnimation(this, R.anim.dropdown_in);
		moreGridLayout.startAnimation(gridIn);
		Animation maskIn = AnimationUtils.loadAnimation(this, R.anim.dropdown_mask_in);
		maskLayout.startAnimation(maskIn);
	}

	private void hideMenu() {
		// Both views become GONE at once, and the out animations then play on them.
		moreGridLayout.setVisibility(View.GONE);
		maskLayout.setVisibility(View.GONE);
		Animation gridOut = AnimationUtils.loadAnimation(this, R.anim.dropdown_out);
		moreGridLayout.startAnimation(gridOut);
		Animation maskOut = AnimationUtils.loadAnimation(this, R.anim.dropdown_mask_out);
		maskLayout.startAnimation(maskOut);
	}

	/**
	 * 移除地图上已添加的marker,并将所有marker选项设为不可见
	 */
	final void clearMarkers() {
		// Removes the drawn markers and marks every stored option invisible. addedMarkers still
		// holds the removed markers until the next showMarkers call.
		if (addedMarkers != null && !addedMarkers.isEmpty()) {
			for (Marker m : addedMarkers) {
				m.remove();
			}
		}
		if (allMarkerOptions != null && !allMarkerOptions.isEmpty()) {
			for (MarkerOptions mo : allMarkerOptions) {
				mo.visible(false);
			}
		}
	}

	private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// Only the first POI is used: its title is toasted, it replaces any earlier result
			// marker, and the camera jumps to it at zoom 15.4. Its marker title is the POI's ad
			// code, with no "^" prefix, so it gets no custom info window.
			hideLoading();
			if (rCode == 0) {
				if (result == null || result.getPois() == null || result.getPois().isEmpty()) {
					showToastById(R.string.no_result);
					return;
				}
				PoiItem firstPoi = result.getPois().get(0);
				showToast(firstPoi.getTitle());
				if (centerMarker != null) {
					centerMarker.remove();
				}
				MarkerOptions mo = new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(
								new LatLng(firstPoi.getLatLonPoint()
										.getLatitude(), firstPoi
										.getLatLonPoint().getLongitude()))
						.title(firstPoi.getAdCode())
						.snippet(firstPoi.getSnippet())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_15));
				centerMarker = aMap.addMarker(mo);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						firstPoi.getLatLonPoint().getLatitude(), firstPoi
								.getLatLonPoint().getLongitude()), 15.4f));
			} else {
				// Same code mapping as onDriveRouteSearched: 27 shows the network error, 32 the
				// key error, and any other code is appended to the generic text.
				if (rCode == 27) {
					showToastById(R.string.error_network);
				} else if (rCode == 32) {
					showToastById(R.string.error_key);
				} else {
					showToast(getString(R.string.error_other) + rCode);
				}
			}
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

		}
	};

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this after initMap enables the location layer. The manager is created and
		// a request is made only when none exists, so a repeated activation only swaps the
		// listener.
		locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 第一个参数是定位provider，第二个参数是时间间隔，第三个参数距离间隔单位是米，第四个参数是定位监听者
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 100,
					this);
		}

	}

	@Override
	public void deactivate() {
		// Also called from onDestroy. The listener is cleared first so any late fix is ignored;
		// then updates stop and the manager is destroyed. A second call only clears the fields
		// again.
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}
}

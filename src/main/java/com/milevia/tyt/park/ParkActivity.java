/*
 * Runs the parking home screen: it routes tile taps to other screens or to server requests, shows
 * a banner carousel and an advert, and drives a Bluetooth gate-opening flow. Every server call is
 * a JSON POST added to one Volley queue, with its result handled by a listener class built with
 * this activity. The gate flow scans through BluetoothDiscoverService, lets the user pick a
 * device, fetches a key from the server, encrypts it with a BluetoothKey derived from today's
 * date, and hands it to BluetoothConnectService before connecting. Services are bound in onCreate
 * and unbound in onDestroy, the data receiver lives from onResume to onPause, and a periodic scan
 * task runs from onStart to onStop.
 */
package com.milevia.tyt.park;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.bluetooth.AdvEntity;
import com.milevia.tyt.bluetooth.AdvListAdapter;
import com.milevia.tyt.bluetooth.BluetoothConnectService;
import com.milevia.tyt.bluetooth.BluetoothDiscoverService;
import com.milevia.tyt.bluetooth.BluetoothKey;
import com.milevia.tyt.bluetooth.BluetoothKeyUtil;
import com.milevia.tyt.bluetooth.DeviceListDialog;
import com.milevia.tyt.login.LoginActivity;
import com.milevia.tyt.mine.MineActivity;
import com.milevia.tyt.nearby.MenuGridAdapter;
import com.milevia.tyt.nearby.NearbyActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.ConfirmDialog;
import com.milevia.tyt.widget.TipDialog;
import com.milevia.tyt.zxing.CaptureActivity;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ParkActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set once in onCreate from RequestHelper; every request this class makes goes through this
	 * one queue.
	 */
	private RequestQueue requestQueue;
	/**
	 * Fields without private are package-private, so the helper classes constructed with this
	 * activity in the same package can reach them.
	 */
	ImageLoader imageLoader;
	private SharedPreferences loginPrefs;
	
	private LinearLayout scanLayout;
	LinearLayout payLayout;
	private LinearLayout naviNearbyLayout, naviMineLayout;
	private RelativeLayout tableItem1, tableItem2, tableItem3, tableItem4, tableItem5, tableItem6, tableItem7;
	private NetworkImageView adverImage;
	
	List<NetworkImageView> bannerImages;// 轮播图列表
	List<View> bannerViews;// 点的视图列表
	ViewPager viewPager;
	LinearLayout dotLayout;
	BannerPagerAdapter bannerAdapter;// 轮播图适配器
	
	private MenuGridAdapter nearbyAdapter;
	private List<HashMap<String, Object>> nearbyData = new ArrayList<HashMap<String, Object>>();
	
	int pageIndex = 0;// 当前轮播页
	int pageCount = 0;// 总的轮播页数
	
	String lastKeyData;// 开门数据
	int carParkId;// 车场ID
	AdvEntity selectedEntity;// 选中的设备广播实体
	DeviceListDialog deviceDialog;// 蓝牙设备列表对话框
	ProgressDialog progressDialog;// 开闸dialog
	private BluetoothKey bluetoothKey; // 秘钥类
	boolean connecting;// 是否正在蓝牙连接
	long lastOpenTime, lastKeyTime;// 上次开闸时间, 上次获取动态密钥时间
	
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Created with the activity so that bindService in onCreate and unbindService in onDestroy get
	 * the same connection object.
	 */
	private ServiceConnection discoverConnection = new DiscoverServiceConnection(this);
	/**
	 * Binding is asynchronous, so every use in this class first checks this for null; a scan tap
	 * before the service connects does nothing.
	 */
	BluetoothDiscoverService discoverService;// 蓝牙扫描服务
	private ProgressDialog scanDialog;// 扫描dialog
	/**
	 * A new executor is made in each onStart and shut down in each onStop.
	 */
	private ScheduledExecutorService scanExecutor;
	private int maxScanRetries = 3;// 最大重复扫描次数
	
	private ServiceConnection connectConnection = new ConnectServiceConnection(this);
	BluetoothConnectService connectService;// 蓝牙连接服务
	
	/**
	 * Messages are posted only by what code: 1 after a one-second wait when a scan has no results
	 * yet, 2 five seconds after key data is queued for the box.
	 */
	Handler uiHandler = new ParkHandler(this);// UI线程handler 手动触发操作
	private final BroadcastReceiver dataReceiver = new DataReceiver(this);// 数据接收回调
	/**
	 * Zero means the first back press is always more than 2000 ms after it, so it only shows the
	 * toast.
	 */
	private long lastBackPressTime = 0;// 上一次点击back的时间
	
	@SuppressLint("SimpleDateFormat") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park);
		
		// Login state lives in the login_user preferences under is_login; onClick re-reads it on
		// each tap.
		loginPrefs = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();
		
		//初始化显示数据
		bannerImages = new ArrayList<NetworkImageView>();
		bannerViews = new ArrayList<View>();
		// The banner adapter must exist before initViews, which installs it on the ViewPager.
		bannerAdapter = new BannerPagerAdapter(this);
		nearbyAdapter = new MenuGridAdapter(this, nearbyData, 3);
		initViews();
		loadBanners();
		
		// 开启设备发现服务
		Intent discoverIntent = new Intent(this, BluetoothDiscoverService.class);
		// BIND_AUTO_CREATE starts the service if needed; the service object arrives later through
		// the connection callback.
		bindService(discoverIntent, discoverConnection, Context.BIND_AUTO_CREATE);
		// 开启连接服务
		Intent connectIntent = new Intent(this, BluetoothConnectService.class);
		bindService(connectIntent, connectConnection, Context.BIND_AUTO_CREATE);
		
		// 生成秘钥类
		String todayStr = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
		byte[] todayBlock = new byte[4];
		// Each pair is parsed as a decimal number and narrowed to one byte, so the pair "19"
		// becomes byte 19; four pairs fill the 4-byte block.
		for (int i = 0; i < 8; i += 2) {
			todayBlock[i / 2] = (byte) Integer.parseInt(todayStr.substring(i, i + 2));
		}
		byte[] derivedKey = new byte[16];
		// If the digest algorithm is missing, the exception is only printed and the BluetoothKey
		// is still built from the preallocated 16-byte array.
		try {
			derivedKey = BluetoothKeyUtil.deriveKey(todayBlock);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		bluetoothKey = new BluetoothKey(derivedKey);
		
		// The expiry check is sent only when the network is available; otherwise it is skipped for
		// this launch.
		if (checkNetwork(this))
			expiredVerification(requestQueue);
	}
	
	/**
	 * Looks up the tiles, bottom buttons, carousel and advert, and makes this activity the click
	 * handler for all of them.
	 */
	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		tableItem1 = (RelativeLayout) findViewById(R.id.table_item1);
		tableItem2 = (RelativeLayout) findViewById(R.id.table_item2);
		tableItem3 = (RelativeLayout) findViewById(R.id.table_item3);
		tableItem4 = (RelativeLayout) findViewById(R.id.table_item4);
		tableItem4.setLayoutParams(new TableRow.LayoutParams(tableItem3.getWidth(), TableRow.LayoutParams.WRAP_CONTENT));
		tableItem5 = (RelativeLayout) findViewById(R.id.table_item5);
		tableItem6 = (RelativeLayout) findViewById(R.id.table_item6);
		tableItem7 = (RelativeLayout) findViewById(R.id.table_item7);
		tableItem1.setOnClickListener(this);
		tableItem2.setOnClickListener(this);
		tableItem3.setOnClickListener(this);
		tableItem4.setOnClickListener(this);
		tableItem5.setOnClickListener(this);
		tableItem6.setOnClickListener(this);
		tableItem7.setOnClickListener(this);
		
		scanLayout = (LinearLayout) findViewById(R.id.park_layout_scan);
		payLayout = (LinearLayout) findViewById(R.id.park_layout_pay);
		scanLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		
		naviNearbyLayout = (LinearLayout) findViewById(R.id.park_navi_nearby);
		naviMineLayout = (LinearLayout) findViewById(R.id.park_navi_mine);
		naviNearbyLayout.setOnClickListener(this);
		naviMineLayout.setOnClickListener(this);
		
		//初始化轮播图
		dotLayout = (LinearLayout) findViewById(R.id.park_dot_layout);
		viewPager = (ViewPager) findViewById(R.id.park_viewpager);
		viewPager.setAdapter(bannerAdapter);
		// The page listener keeps the carousel page and its dot views in step.
		viewPager.b(new BannerPageListener(this));
		
		//广告
		adverImage = (NetworkImageView) findViewById(R.id.park_adver);
		// NetworkImageView fetches the advert through the shared ImageLoader.
		adverImage.setImageUrl(TytApplication.serverBaseUrl + "image/showImage2.do", imageLoader);
		adverImage.setOnClickListener(new AdverClickListener(this));
	}
	
	/**
	 * Posts with a null body; BannerUrlsListener receives the URL list and BannerUrlsErrorListener
	 * any failure.
	 */
	private void loadBanners() {
		JsonPostRequest bannersRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "image/imageUrls.do", null, new BannerUrlsListener(this), new BannerUrlsErrorListener(this));
		requestQueue.add(bannersRequest);
	}
	
	@Override
	public void onClick(View view) {
		loginPrefs = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		boolean isUserLogin = loginPrefs.getBoolean("is_login", false);
		
		// Most actions need is_login to be true and otherwise open LoginActivity; the nearby
		// button and table_item1 need no login.
		switch (view.getId()) {
		case R.id.park_layout_scan:
			if (loginPrefs != null && isUserLogin) {
				openActivity(CaptureActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.park_layout_pay:
			if (loginPrefs != null && isUserLogin) {
				// The pay button is made unclickable before the bill request so a second tap
				// cannot start another one.
				payLayout.setClickable(false);
				loadChargeAmount();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.park_navi_nearby:
			// Nearby and Mine finish this screen after opening theirs, so back does not return
			// here.
			openActivity(NearbyActivity.class);
			finish();
			break;
		case R.id.park_navi_mine:
			if (loginPrefs != null && isUserLogin) {
				openActivity(MineActivity.class);
				finish();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.table_item1:
			openActivity(AllparksActivity.class);
			break;
		case R.id.table_item2:
			if (loginPrefs != null && isUserLogin) {
				loadHireCount();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.table_item3:
			if (loginPrefs != null && isUserLogin) {
				scanBluetoothDevices();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.table_item4:
			if (loginPrefs != null && isUserLogin) {
				openActivity(SignInActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.table_item5:
			if (loginPrefs != null && isUserLogin) {
				checkEffectiveRegister();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.table_item6:
			if (loginPrefs != null && isUserLogin) {
				// Request code 32 is matched in onActivityResult, where RESULT_OK triggers
				// promptRelogin.
				startActivityForResult(new Intent(this, SeekCarActivity.class), 32);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.table_item7:
			if (loginPrefs != null && isUserLogin) {
				loadLeaseCount();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		}
	}
	
	/**
	 * The scanned string itself is the POST target URL, and the listeners also receive it.
	 */
	private void requestCarParkOpen(int carParkId, String scanRaw) {
		// The message is changed only if a progress dialog is already on screen; this method never
		// creates one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage("开闸中，请稍候...");
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", getUserId());
			json.put("carParkId", carParkId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest getKeyRequest = new JsonPostRequest(
				Method.POST,
				scanRaw,
				json,
				new CarParkResponseListener(this, scanRaw), 
				new CarParkErrorListener(this, scanRaw));
		requestQueue.add(getKeyRequest);
	}
	
	// 获取蓝牙门禁的开门密钥
	private void requestEntranceKey(final AdvEntity entity) {
		// The open time is stamped before the network check, so it is recorded even when no
		// request is sent.
		lastOpenTime = System.currentTimeMillis();
		if (checkNetwork(this)) {
			// The entity's area id is only logged; the request carries carParkId, the user id and
			// phone.
			Log.e("getBluetoothInKey", "小区id：" + entity.getAreaId());
			JSONObject json = new JSONObject();
			try {
				json.put("carParkId", carParkId);
				json.put("userPhoneId", getUserId());
				json.put("phone", getUserPhone());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new dialog replaces the field each time; touching outside does not close it, but
			// back cancels it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("开闸中，请稍候");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			JsonPostRequest getKeyRequest = new JsonPostRequest(
					Method.POST,
					TytApplication.serverBaseUrl + "parkingEntrance/getEntranceKey.do",
					json,
					new EntranceKeyListener(this, entity), 
					new EntranceKeyErrorListener(this));
			requestQueue.add(getKeyRequest);
			// On cancel the listener receives the queued request so it can be dropped.
			progressDialog.setOnCancelListener(new EntranceKeyCancelListener(this, getKeyRequest));
		}
	}
	
	/**
	 * Encrypts the key data into a list of strings for the connection service, then connects to
	 * the picked device.
	 */
	private void sendKeyToDevice(String parkId, AdvEntity entity, String phone) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage("开闸中，请稍候..");
		}
		try {
			// The queue is handed to the connection service before connecting, so the data is
			// already there when the connection opens.
			ArrayList<String> stringQueue = BluetoothKeyUtil.encryptKeyData(parkId, bluetoothKey, entity, getJpushId(), phone);
			connectService.setDataQueue(stringQueue);
			// Message 2 is scheduled before the connection attempt, so its five-second delay
			// counts from key encryption.
			uiHandler.sendEmptyMessageDelayed(2, 5000);
		} catch (Exception e) {
			e.printStackTrace();
			// On encryption failure the dialog is closed and the method returns without connecting
			// or setting the dismiss listener.
			progressDialog.dismiss();
			showToast("keydata解密出错");
			return;
		}
		connectBluetoothBox(entity.getAddress());
		// The dismiss listener is set only after a successful hand-off and connect call.
		progressDialog.setOnDismissListener(new KeyDialogDismissListener(this));
	}
	
	/**
	 * Closes the searching dialog, then shows a toast for an empty list or a device picker for a
	 * non-empty one.
	 */
	private void showScanResults(List<AdvEntity> results) {
		if (scanDialog != null && scanDialog.isShowing()) {
			scanDialog.dismiss();
		}
		if (results.size() == 0) {
			showToast("未找到自助开闸设备！");
		} else {
			Log.e("scanList", "" + results.size());
			AdvListAdapter resultAdapter = new AdvListAdapter(this, results);
			deviceDialog = new DeviceListDialog(this, R.style.FullscreenTransparentDialog, resultAdapter);
			deviceDialog.show();
			// The picker listener gets the same list as the adapter, so a picked position maps to
			// the shown entity.
			deviceDialog.setOnItemPickListener(new AdvPickListener(this, results));
		}
	}

	// 联网获取开闸密钥
	private void requestExportKey(final AdvEntity entity) {
		// Same shape as requestEntranceKey but sends no phone and does not stamp lastOpenTime;
		// nothing is shown offline.
		if (checkNetwork(this)) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("开闸中，请稍候");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			JSONObject json = new JSONObject();
			try {
				json.put("carParkId", carParkId);
				json.put("userPhoneId", getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonPostRequest getKeyRequest = new JsonPostRequest(
					Method.POST,
					TytApplication.serverBaseUrl + "parkingExport/getExportKey.do",
					json,
					new ExportKeyListener(this, entity), 
					new ExportKeyErrorListener(this));
			requestQueue.add(getKeyRequest);
			progressDialog.setOnCancelListener(new ExportKeyCancelListener(this, getKeyRequest));
		}
	}
	
	// 请求其他开闸方式
	private void requestOtherWays(final AdvEntity entity) {
		// Unlike the key requests, this one is sent without a network check.
		progressDialog = new ProgressDialog(this); //实例化
		progressDialog.setMessage("开闸中，请稍候");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show(); //显示进度框
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", getUserId());
			json.put("carParkId", carParkId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest getOtherWaysRequest = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl + "parkingEntrance/appearancesInOtherWays.do",
				json,
				new OtherWaysListener(this, entity), 
				new OtherWaysErrorListener(this));
		requestQueue.add(getOtherWaysRequest);
		progressDialog.setOnCancelListener(new OtherWaysCancelListener(this, getOtherWaysRequest));
	}	
	
	private void connectBluetoothBox(String address) {
		// The flag is reset before each attempt; connect is called only when initialize returns
		// true.
		connecting = false;
		if (connectService.initialize()) {
			Log.e("蓝牙", "开始连接蓝牙盒子");
			connectService.connect(address);
		}
	}
	
	// 月租车位查询
	private void loadLeaseCount() {
		// The progress dialog goes to both listeners, which are left to close it; no cancel
		// listener is set, unlike the bill request.
		ProgressDialog getParkLeaseProgress = new ProgressDialog(this);
		getParkLeaseProgress.setMessage("请稍候");
		getParkLeaseProgress.setCanceledOnTouchOutside(false);
		getParkLeaseProgress.show();

		JSONObject json = new JSONObject();
		try {
			json.put("leaseUserId", getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest getParkLeaseRequest = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl + "parkingRelease/parkLeaseCount.do",
				json,
				new LeaseCountListener(this, getParkLeaseProgress),
				new LeaseCountErrorListener(this, getParkLeaseProgress));

		requestQueue.add(getParkLeaseRequest);
	}
	
	// 查看车位是否有效
	private void checkEffectiveRegister() {
		// Sends only the user id; EffectiveListener and EffectiveErrorListener receive the result
		// and the dialog.
		ProgressDialog effectiveProgress = new ProgressDialog(this);
		effectiveProgress.setMessage("请稍候");
		effectiveProgress.setCanceledOnTouchOutside(false);
		effectiveProgress.show();

		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest effectiveRequest = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl + "register/queryIsItEffective.do",
				json,
				new EffectiveListener(this, effectiveProgress),
				new EffectiveErrorListener(this, effectiveProgress));

		requestQueue.add(effectiveRequest);
	}
	
	private void loadChargeAmount() {
		// Unlike the other lookups, back can cancel this dialog, and its cancel listener gets the
		// request so it can be dropped.
		final ProgressDialog loadChargeDialog = new ProgressDialog(this);
		loadChargeDialog.setMessage("正在获取账单");
		loadChargeDialog.setCanceledOnTouchOutside(false);
		loadChargeDialog.show();

		JSONObject payParams = new JSONObject();
		try {
			payParams.put("userPhoneId", getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JsonPostRequest paymentRequest = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl + "chargeAmount/getChargeAmountEx.do",
				payParams,
				new ChargeAmountListener(this, loadChargeDialog),
				new ChargeAmountErrorListener(this, loadChargeDialog));
		requestQueue.add(paymentRequest);
		loadChargeDialog.setOnCancelListener(new ChargeAmountCancelListener(this, paymentRequest));
	}
	
	// 租赁的车位查询
	private void loadHireCount() {
		// The user id is sent as hireUserId together with a fixed hireStatus of 4.
		ProgressDialog getParkHireProgress = new ProgressDialog(this);
		getParkHireProgress.setMessage("请稍候");
		getParkHireProgress.setCanceledOnTouchOutside(false);
		getParkHireProgress.show();

		JSONObject json = new JSONObject();
		try {
			json.put("hireUserId", getUserId());
			json.put("hireStatus", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest getParkHireRequest = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl + "parkingSubscribe/parkHireCount.do",
				json,
				new HireCountListener(this, getParkHireProgress),
				new HireCountErrorListener(this, getParkHireProgress));

		requestQueue.add(getParkHireRequest);
	}
	
	// 蓝牙门禁
	@SuppressLint("NewApi") 
	private void scanBluetoothDevices() {
		//检测设备是否支持ble蓝牙
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        	showToastById(R.string.ble_not_supported);
        } else {
        	//初始化蓝牙适配器
    		BluetoothManager bluManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    		bluetoothAdapter = bluManager.getAdapter();
    		//检测是否支持蓝牙
            if (bluetoothAdapter == null) {
            	showToastById(R.string.ble_not_supported);
            } else if (!bluetoothAdapter.isEnabled()) {//未打开蓝牙，提示开启
                // When Bluetooth is off the user is asked to turn it on instead of scanning.
                ConfirmDialog dialog = new ConfirmDialog(this, "开启", "取消", "蓝牙未打开，请开启！");
                dialog.show();
                dialog.setOnConfirmListener(new BluetoothEnableListener(this, dialog));
            } else {
        		// 开启蓝牙扫描
            	Log.e("蓝牙", "开始搜索BLE设备");
        		if (discoverService != null) {
        			// The scan is stopped to read a snapshot of results, then restarted so
        			// discovery goes on while the user looks.
        			discoverService.scanLeDevice(false);
        			List<AdvEntity> results = discoverService.getScanResults();
        			discoverService.scanLeDevice(true);
        			
        			if (results != null && results.size() > 0) {
        				showScanResults(results);
        			} else {
        				// The searching dialog cannot be cancelled by back; message 1 on uiHandler
        				// picks up after one second.
        				scanDialog = new ProgressDialog(this);
        				scanDialog.setMessage("正在搜索");
        				scanDialog.setCancelable(false);
        				scanDialog.show();
        				// 1秒后交由handler继续处理
        				uiHandler.sendEmptyMessageDelayed(1, 1000);
        			}
        		}
            }
        }
	}	
	
	/**
	 * 提示dialog
	 */
	final void showTipDialog() {
		TipDialog dialog = new TipDialog(this);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 1 :
			// A cancelled result returns here, before super.onActivityResult runs.
			if (resultCode == RESULT_CANCELED)
				return;
			// Repeats the result snapshot and fallback of scanBluetoothDevices' last branch.
			if (discoverService != null) {
				discoverService.scanLeDevice(false);
				List<AdvEntity> results = discoverService.getScanResults();
				discoverService.scanLeDevice(true);
				
				if (results != null && results.size() > 0) {
					showScanResults(results);
				} else {
					scanDialog = new ProgressDialog(this);
					scanDialog.setMessage("正在搜索");
					scanDialog.setCancelable(false);
					scanDialog.show();
					// 1秒后交由handler继续处理
					uiHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
			break;
		case 32:
			if (resultCode == RESULT_OK) {
				promptRelogin();
			}
		}
        
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 连按两次返回键退出程序
	@Override
	public void onBackPressed() {
		long currenttime = System.currentTimeMillis();
		// Presses more than 2000 ms apart only toast and reset the timer; e.g. presses 1500 ms
		// apart exit, 2500 ms apart toast again.
		if(currenttime - lastBackPressTime > 2000) {
			showToast("再按一次退出程序");
			lastBackPressTime = currenttime;
		} else {
			// After finish, System.exit(0) ends the whole process, not just this screen.
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Only the data-available action reaches dataReceiver.
	 */
	private static IntentFilter createDataFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.milevia.tyt.bluetooth.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both services were bound in onCreate, so both are unbound even if never connected.
		if (discoverService != null) {
			// Scanning is stopped before unbinding, while the service reference is still usable.
			discoverService.scanLeDevice(false);
		}
		unbindService(discoverConnection);
		// Nulling the connection after unbinding keeps it from being used again.
		discoverConnection = null;
		if (connectService != null) {
			connectService.disconnect();
			connectService.close();
		}
		unbindService(connectConnection);
		connectService = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering pairs with the registration in onResume, so the receiver is active only
		// while the screen is in the foreground.
		unregisterReceiver(dataReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Scanning resumes here only if the discovery service has already connected.
		if (discoverService != null) {
			discoverService.scanLeDevice(true);
		}
		registerReceiver(dataReceiver, createDataFilter());
	}
	
	@Override
	public void onStart() {
		scanExecutor = Executors.newSingleThreadScheduledExecutor();
		// The task first runs three seconds after start and then every three seconds.
		scanExecutor.scheduleAtFixedRate(new PeriodicScanTask(this), 3, 3, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		// shutdown stops further periodic runs; the executor's default policy drops repeating
		// tasks after shutdown.
		scanExecutor.shutdown();
		super.onStop();
	}
}

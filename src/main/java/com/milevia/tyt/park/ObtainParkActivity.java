/*
 * Lets a logged-in user pick one of up to three plates, a distance and a fare on three range bars,
 * then posts a search request carrying the current location and closes it again on request.
 * onCreate reads the login preferences, gets the location proxy, binds the views and starts the
 * plate query; the reply goes to PlateQueryListener. A send tap checks the network, the plate
 * state and the chosen plate, and then asks for a location. If no position is known yet,
 * locationMissing is set and sending waits; otherwise sendSearchRequest posts at once. While
 * searching is true, back and cancel ask for confirmation before stopping.
 */
package com.milevia.tyt.park;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.kong.rangebar.RangeBar;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainParkActivity extends BaseActivity implements OnClickListener{

	private final String tag = "SearchParkActivity";

	private LocationManagerProxy locationManager;
	/**
	 * Both start at 0.0, and onClick reads both being zero as meaning no position is known yet.
	 */
	double latitude,longitude;
	
	private RequestQueue requestQueue;
	/**
	 * Stays empty until the plate query answers. Together with noPlate this tells a pending or
	 * failed query apart from a user who has no plates.
	 */
	List<String> plates = new ArrayList<String>();
	
	private String userId;
	private String userPhone;
	boolean noPlate = false;
	
	private TextView plateView1, plateView2,plateView3;
	/**
	 * The three lists below are filled in layout order, so index 0–2 is the same slot in each list
	 * and matches the positions read from the range bars.
	 */
	List<TextView> plateViews;
	List<TextView> rangeViews;
	List<TextView> tipViews;

	RangeBar rangeBar1, rangeBar2,rangeBar3;

	private ImageView backButton;
	Button sendButton, cancelButton;
	ProgressDialog progressDialog;
	private com.kong.rangebar.f rangeListener;
	/**
	 * Indexed by the position of rangeBar2 and rangeBar3 in sendSearchRequest; for example,
	 * rangeBar2 at position 1 sends a distance of 1000.
	 */
	private int[] distanceOptions = new int[]{200,1000,2000};
	private int[] fareOptions = new int[]{0,5,10};
		
	LinearLayout sendHintLayout;
	TextView sendNumberView;
	/**
	 * searching makes back and the header button ask before leaving, and locationMissing marks a
	 * send that is waiting for a position.
	 */
	boolean searching = false,locationMissing = false;
	
	ParkReceiver receiver;
	
	public ObtainParkActivity(){
		// Built in the constructor so it exists before initViews registers it. All three range
		// bars share this single instance.
		this.rangeListener = new RangeChangeListener(this);
	}

	@Override
	public void onBackPressed() {
		if (searching) {
			showStopConfirm();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The confirm dialog is closed before the progress dialog opens, so only one is on screen. The
	 * progress dialog goes to the response and error listeners, and tapping outside it does not
	 * close it.
	 */
	private void stopParking(DialogInterface dialog) {
		dialog.dismiss();
		final ProgressDialog stopProgress = new ProgressDialog(this);
		stopProgress.setMessage("正在取消寻找");
		stopProgress.setCanceledOnTouchOutside(false);
		stopProgress.show();
		JSONObject param = new JSONObject();
		try {
			// If put throws, only the stack trace is printed and the request still goes out
			// without userPhoneId.
			param.put("userPhoneId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonPostRequest jsonPostRequest = new JsonPostRequest(
				Request.Method.POST,TytApplication.serverBaseUrl +
						"register/stopParking.do",
				param,
				new StopResponseListener(this,stopProgress),
				new StopErrorListener(this, stopProgress));
		requestQueue.add(jsonPostRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_obtain);
		// The queue comes from RequestHelper instead of being created here, so this activity
		// shares it with that helper.
		requestQueue = RequestHelper.getRequestQueue();
		SharedPreferences pref = getSharedPreferences("login_user",
				Context.MODE_PRIVATE);
		// An empty string is stored when no login was saved, and requests then send it as
		// userPhoneId.
		userId = pref.getString("user_id", "");
		userPhone = pref.getString("user_phone", "");

		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(ObtainParkActivity.this);
		}

		initViews();
		loadUserPlates();
	}

	@Override
	protected void onDestroy() {
		// receiver is never assigned in this class, so it is only unregistered when something has
		// set it.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Stops the location requests, whose callbacks hold this activity.
		locationManager.destroy();
		super.onDestroy();
	}

	private void initViews() {
		plateViews = new ArrayList<TextView>();
		plateView1 = (TextView) findViewById(R.id.park_obtain_plate1);
		plateView2 = (TextView) findViewById(R.id.park_obtain_plate2);
		plateView3 = (TextView) findViewById(R.id.park_obtain_plate3);
		plateViews.add(plateView1);
		plateViews.add(plateView2);
		plateViews.add(plateView3);
		
		TextView rangeView1, rangeView2, rangeView3;
		rangeView1 = (TextView) findViewById(R.id.park_obtain_range1);
		rangeView2 = (TextView) findViewById(R.id.park_obtain_range2);
		rangeView3 = (TextView) findViewById(R.id.park_obtain_range3);
		rangeViews = new ArrayList<TextView>();
		rangeViews.add(rangeView1);
		rangeViews.add(rangeView2);
		rangeViews.add(rangeView3);
		
		TextView tipView1,tipView2,tipView3;
		tipView1 = (TextView) findViewById(R.id.park_obtain_tip1);
		tipView2 = (TextView) findViewById(R.id.park_obtain_tip2);
		tipView3 = (TextView) findViewById(R.id.park_obtain_tip3);
		tipViews = new ArrayList<TextView>();
		tipViews.add(tipView1);
		tipViews.add(tipView2);
		tipViews.add(tipView3);

		rangeBar1 = (RangeBar) findViewById(R.id.park_obtain_rangebar1);
		rangeBar2 = (RangeBar) findViewById(R.id.park_obtain_rangebar2);
		rangeBar3 = (RangeBar) findViewById(R.id.park_obtain_rangebar3);
		backButton = (ImageView) findViewById(R.id.search_back);
		sendButton = (Button) findViewById(R.id.search_send_button);
		cancelButton = (Button) findViewById(R.id.search_cancel_button);
		sendHintLayout = (LinearLayout) findViewById(R.id.search_send_hint_layout);
		sendNumberView = (TextView) findViewById(R.id.search_send_number);

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Each bar passes the same listener object to a().
		rangeBar1.a(this.rangeListener);
		rangeBar2.a(this.rangeListener);
		rangeBar3.a(this.rangeListener);
	}

	private void loadUserPlates() {
		JSONObject param = new JSONObject();
		try {
			param.put("userPhoneId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest jsonPostRequest = new JsonPostRequest(
				Request.Method.POST,
				TytApplication.serverBaseUrl + "plate/v1_1/queryUserPlate.do",
				param, new PlateQueryListener(this),null);
		requestQueue.add(jsonPostRequest);
	}

	final void sendSearchRequest() {
		// The position of rangeBar1 chooses which plate view's text is sent. A position outside
		// 0–2 would make get throw.
		String plate = plateViews.get( rangeBar1.a() ).getText().toString();
		int range, fare;
		// Positions 0–2 map to the matching option and any other value falls back to the first.
		// For example, rangeBar3 at 2 gives a fare of 10, while a position of 5 gives 0.
		switch (rangeBar2.a()) {
		case 0:
			range = distanceOptions[0];
			break;
		case 1:
			range = distanceOptions[1];
			break;
		case 2:
			range = distanceOptions[2];
			break;
		default:
			range = distanceOptions[0];
			break;
		}
		switch (rangeBar3.a()) {
		case 0:
			fare = fareOptions[0];
			break;
		case 1:
			fare = fareOptions[1];
			break;
		case 2:
			fare = fareOptions[2];
			break;
		default:
			fare = fareOptions[0];
			break;
		}

		// The preferences are read again so the request uses the login values stored now, not the
		// ones read in onCreate.
		SharedPreferences pref = getSharedPreferences("login_user",
				Context.MODE_PRIVATE);
		userId = pref.getString("user_id", "");
		userPhone = this.getSharedPreferences("login_user", Context.MODE_PRIVATE).getString("user_phone", "");
		
		JSONObject param = new JSONObject();
		try {
			param.put("userPhoneId", userId);
			param.put("phone", this.userPhone);
			param.put("licensePlateNumber", plate);
			param.put("distance", range);
			param.put("areFare", fare);
			// Whatever position the fields hold at this moment is sent; at their start value this
			// is 0.0 and 0.0.
			param.put("latitude", latitude);
			param.put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the whole request body, including the phone number, at error level.
		Log.e("search param", param.toString());
		JsonPostRequest jsonPostRequest = new JsonPostRequest(
				Request.Method.POST,
				TytApplication.serverBaseUrl + "push/pushNews.do", param,
				new PushResponseListener(this),
				new PushErrorListener(this));
		requestQueue.add(jsonPostRequest);
	}
	
	private void showStopConfirm(){
		ConfirmDialog dialog = new ConfirmDialog(this, "是", "否", "是要停止寻找车位吗？");
		dialog.show();
		// The dialog is shown before its confirm listener is attached.
		dialog.setOnConfirmListener(new StopConfirmListener(this, dialog));
	}
	
	public void onClick(View view) {
		switch(view.getId()){
		// backButton
		case R.id.search_back:
			// Same rule as onBackPressed, so the header button and the system back key act alike.
			if (searching) {
				showStopConfirm();
			} else {
				this.finish();
			}
			break;
		case R.id.search_send_button:
			if (checkNetwork(this)) {
				// An empty list with noPlate still false means the plate query has not answered
				// yet, or failed, so it is asked again. That is why this check comes before the
				// noPlate check.
				if (this.plates.size() == 0 && !this.noPlate) {
					showToast("未获取到车牌，请稍候");
					loadUserPlates();
					return;
				}
				if (this.noPlate) {
					showToastById(R.string.toast_noplate);
					return;
				}
				
				String selectedPlate = plateViews.get(rangeBar1.a()).getText().toString();
				// A plate slot showing "暂无" counts as no plate being chosen.
				if (selectedPlate.equals("暂无")) {
					showToast("请选择车牌");
					return;
				}
				
				// The send button stays unclickable after this; nothing in this class makes it
				// clickable again.
				sendButton.setClickable(false);
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在发送");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// A location is asked for on every send, and the callback receives this activity.
				locationManager.requestLocationData("lbs", -1, 100, new LocationCallback(this));
				// no position yet: the location callback sends the request once it arrives
	    		if (latitude == 0 && longitude == 0) {
	    			locationMissing = true;
	    			return;
	    		}
	    		sendSearchRequest();
			}
			break;
		case R.id.search_cancel_button:
			// The confirmation is shown here whether searching is true or false.
			showStopConfirm();
			break;
		}
	}
}

/*
 * Screen for publishing a monthly parking-space rental, or for editing one when a RentEntity
 * arrives under the "rent" extra. onCreate reads the stored user id and the optional rent, keeping
 * its park id. initViews then wires the clicks and prefills the fields, and every onStart reloads
 * the user's profile from the server. onClick dispatches park search, the date and time pickers,
 * the user-info dialog and submission. Server replies and picker callbacks go to separate listener
 * classes, each given this activity. rentSubmit sends nothing until parkId is non-null.
 */
package com.milevia.tyt.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.RentEntity;
import com.milevia.tyt.entity.SpaceEntity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.RentModifyDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RentAddActivity extends BaseActivity implements OnClickListener{
	private ImageView back;
	private EditText spaceName,mark;
	TextView startTime, endTime,date,addUsername,addPhone,addAddress;
	AutoCompleteTextView parkSearch;
	Handler handler = new Handler();
	/**
	 * Id of the chosen park; while it is null, rentSubmit only shows a toast.
	 */
	String parkId;
	EditText chargeMoney;
	private CheckBox checkbox;
	Button rentSubmit;
	RentModifyDialog dialog;
	private RentEntity rent;
	List<SpaceEntity> items;
	/**
	 * Set to the current moment when the activity is created; supplies the date picker's starting
	 * year, month and day.
	 */
	Calendar date2 = Calendar.getInstance();
	ParkNameAdapter modifyAdapter;
	private RequestQueue requestQueue;
	String userId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_rent_add_back:
			finish();
			break;
		case R.id.mine_rent_search_iv:
			searchPark(parkSearch.getText().toString().trim());
		break;
		case R.id.mine_rent_starttime:
			showTimePicker(true);
			break;
		case R.id.mine_rent_endtime:
			showTimePicker(false);
			break;
		case R.id.mine_rent_date:
			showDatePickerDialog();
			break;
		case R.id.mine_rent_add_modify:
			// Checking isShowing avoids calling show on a dialog already on screen; while dialog
			// is null the tap does nothing.
			if (dialog != null&&!dialog.isShowing()) {
				dialog.show();
			}
			break;
		case R.id.mine_rent_submit:
			rentSubmit();
			break;
		default:
			break;
		}
	}
	
	private void searchPark(final String key){
		// The caller trims the key first, so blank input sends no request; otherwise it asks for
		// the first page of at most six park names, starting at offset 0.
		if (!key.isEmpty()) {
			JSONObject json = new JSONObject();
			try {
				json.put("keyWord", key);
				json.put("offset", 0);
				json.put("limit", 6);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		JsonPostRequest postRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl+"parkingRelease/parkName.do", json,
				new ParkSearchSuccessListener(this), new ParkSearchErrorListener(this));
		requestQueue.add(postRequest);
		}
	}
	
	/**
	 * 显示日历选择器
	 */
	private void showDatePickerDialog(){
		// Calendar.MONTH is zero-based and is passed through unchanged.
		new RentDatePickerDialog(this, this, new DateSetListener(this), 
				date2.get(Calendar.YEAR),
				date2.get(Calendar.MONTH),
				date2.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	
	/**
	 * 显示时间选择器
	 * @param isStart true表示开始时间，false表示结束时间
	 */
	private void showTimePicker(boolean isStart){
		// The start and end pickers differ only in the value passed as from: 8 for the start time
		// and 20 for the end time.
		int from = isStart?8:20;
		int numOfColumn = 30;
		boolean highlight = true;
		new RentTimePickerDialog(this,this, new TimePickedListener(this, isStart), 
				from, numOfColumn,highlight).show();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_rent_add);
		requestQueue = RequestHelper.getRequestQueue();
		// An empty string is used when no login is stored; the id is read again before each
		// request so every request uses the current stored value.
		userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");
		// A null rent means a new listing; a non-null one makes initViews prefill the fields and
		// rentSubmit send an edit.
		rent = getIntent().getParcelableExtra("rent");
		if (rent != null) {
			parkId = rent.getParkId();
		}
		items = new ArrayList<SpaceEntity>();
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Because this runs on every return to the screen, the profile reloads each time and not
		// only at creation.
		loadUserInfo();
	}

	private void initViews(){
		back = (ImageView) findViewById(R.id.mine_rent_add_back);
		back.setOnClickListener(this);
		parkSearch = (AutoCompleteTextView) findViewById(R.id.mine_rent_search);
		parkSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		parkSearch.setOnEditorActionListener(new SearchEditorActionListener(this));
		spaceName = (EditText) findViewById(R.id.mine_rent_sapce_name);
		startTime = (TextView) findViewById(R.id.mine_rent_starttime);
		endTime = (TextView) findViewById(R.id.mine_rent_endtime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		mark = (EditText) findViewById(R.id.mine_rent_mark);
		checkbox = (CheckBox) findViewById(R.id.mine_rent_checkbox);
		chargeMoney = (EditText) findViewById(R.id.mine_rent_charge);
		rentSubmit = (Button) findViewById(R.id.mine_rent_submit);
		rentSubmit.setOnClickListener(this);
		parkSearch.setOnItemClickListener(new ParkItemClickListener(this));
		parkSearch.addTextChangedListener(new SearchTextWatcher(this));
		ImageView searchIv = (ImageView) findViewById(R.id.mine_rent_search_iv);
		searchIv.setOnClickListener(this);
		addUsername = (TextView) findViewById(R.id.mine_rent_add_username);
		addPhone = (TextView) findViewById(R.id.mine_rent_add_phone);
		addAddress = (TextView) findViewById(R.id.mine_rent_add_address);
		TextView modify = (TextView) findViewById(R.id.mine_rent_add_modify);
		modify.setOnClickListener(this);
		date = (TextView) findViewById(R.id.mine_rent_date);
		date.setOnClickListener(this);
		if (rent != null) {// 修改信息用
			parkSearch.setText(rent.getParkName());
			spaceName.setText(rent.getSlotDesc());
			startTime.setText(rent.getDayStart());
			endTime.setText(rent.getDayEnd());
			chargeMoney.setText(""+ rent.getPrice());
			checkbox.setChecked(rent.isWeekend());
			mark.setText(rent.getComment());
			date.setText(rent.getEffectiveStartTime());
		}
		// The watcher is attached after the prefill above, so the setText calls for an edited rent
		// do not trigger it.
		chargeMoney.addTextChangedListener(new ChargeTextWatcher(this));
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void loadUserInfo() {
		userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest postRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/queryUserPhoneDetailed.do", 
				json, new UserInfoLoadListener(this), new UserInfoLoadErrorListener(this));
		requestQueue.add(postRequest);
	}

	
	/**
	 * 更新用户信息
	 * @param dialog 修改用户信息的对话框
	 * @param values 对话框中填写的信息
	 */
	private void updateUserInfo(final RentModifyDialog dialog,final  SparseArray<String> values) {
		
		// SparseArray keys 1 to 5 map to name, sex, contact phone, address and accounts
		// receivable; a missing key yields null, and org.json's put with a null value leaves that
		// field out.
		userId = getSharedPreferences("login_user", MODE_PRIVATE)
				.getString("user_id", "");
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍候");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		final JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
			json.put("name", values.get(1));
			json.put("sex", values.get(2));
			json.put("contactPhone", values.get(3));
			json.put("address", values.get(4));
			json.put("accountsReceivable", values.get(5));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e("updateUserInfoAll param", json.toString());
		JsonPostRequest postRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/updateUserPhoneAll.do",
				json, new UpdateUserInfoListener(this, progressDialog, values, dialog), 
				new UpdateUserInfoErrorListener(this, progressDialog));
		requestQueue.add(postRequest);
	}
	
	
	/**
	 * 提交月租信息
	 */
	private void rentSubmit() {
		
		// Without a chosen park the user only sees a toast, and no field is read or sent.
		if (parkId == null) {
			showToast("请选择小区");
		}else {
			String name = spaceName.getText().toString().trim();
			String start = startTime.getText().toString().trim();
			String end = endTime.getText().toString().trim();
			String charge = chargeMoney.getText().toString().trim();
			// Yuan text is converted to fen and rounded: "12.5" gives 1250 and "0.29" gives 29.
			// Text that is not a number counts as not filled in.
			int money = 0;//一组车位的租金：一个月  单位分
			try {
				money = (int) Math.round(Double.parseDouble(charge) * 100);
			} catch (NumberFormatException e) {
				charge = "";
			}
			String theDate = date.getText().toString().trim();
			// The remark field is optional and is not part of this completeness check.
			if (name.isEmpty() || start.isEmpty() || end.isEmpty() || charge.isEmpty() ||theDate.isEmpty()) {
				showToast("信息填写不完整");
			}
			else {
				// The button is made unclickable before sending, so repeated taps cannot post the
				// same listing twice while the request is pending.
				rentSubmit.setClickable(false);
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在提交，请稍候");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id","");
				JSONObject json = new JSONObject();
				try {
					json.put("leaseUserId", userId);
					json.put("leaseParkId", parkId);
					json.put("leaseDayStart", start);
					json.put("leaseDayEnd", end);
					// The weekend checkbox is sent as 1 when checked and 0 otherwise.
					json.put("leaseWeekend", checkbox.isChecked()?1:0);
					json.put("leasePrice",money);
					json.put("leaseSlotDesc", name);
					json.put("leaseComment", mark.getText().toString().trim());
					json.put("effectiveStartTime", date.getText().toString());
					// Type 1 together with the existing leaseRecordNo edits a listing; type 0
					// publishes a new one.
					if (rent != null) {
						json.put("type", 1);
						json.put("leaseRecordNo", rent.getLeaseRecordNo());
					}else {
						json.put("type", 0);// 0发布
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Log.e("发布月租车位 param " ,json.toString());
				JsonPostRequest postRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "parkingRelease/v1_1/releaseMonthlyRent.do",
						json, new RentSubmitSuccessListener(this, progressDialog), 
						new RentSubmitErrorListener(this, progressDialog));
				requestQueue.add(postRequest);
			}
		}
	}
}

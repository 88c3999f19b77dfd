/*
 * Manages the user's licence plates during registration. onCreate reads the stored user id, wires
 * the views and the plate keyboard helper, and queries the server for the plate list. Adding takes
 * the typed plate, checks its format and posts it; deleting posts the plate's id and number
 * together with its list position. Separate listener classes receive each response, along with
 * this activity and, for add and delete, the progress dialog. The next button needs at least one
 * entry in plates, then stores the registered and logged-in flags and opens the nearby screen.
 */
package com.milevia.tyt.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.PlateEntity;
import com.milevia.tyt.nearby.NearbyActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.PlateKeyboardHelper;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.PopupDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LicencePlateActivity extends BaseActivity implements
		View.OnClickListener {

	private RequestQueue requestQueue;

	private String userId;

	private ListView plateListView;
	/**
	 * These fields are package-private, so other classes in this package can read and change them.
	 */
	EditText plateEdit;
	private Button addButton;
	private Button nextButton;
	TextView limitText;

	LinearLayout headLayout;
	LinearLayout listLayout;

	private PopupDialog plateDialog;

	PlateKeyboardHelper keyboardHelper;

	/**
	 * Read by the next button. plateAdapter is built with this activity and attached to the list
	 * in initViews.
	 */
	List<PlateEntity> plates = new ArrayList<PlateEntity>();
	BaseAdapter plateAdapter = new PlateListAdapter(LicencePlateActivity.this);

	private void deletePlate(int userPlateId, String plateNumber, int position) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除车牌");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
			json.put("userPlateId", userPlateId);
			json.put("licensePlateNumber", plateNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// position goes to the success listener along with the dialog.
		JsonPostRequest request = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl
				+ "plate/v1_1/deleteUserPlate.do", json,
				new DeletePlateListener(this,pd, position),
				new DeletePlateErrorListener(this,pd));
		requestQueue.add(request);
	}

	// Gives the other classes of this package access to the private delete request
	static void deletePlate(LicencePlateActivity activity, int userPlateId, String plateNumber, int position) {
		activity.deletePlate(userPlateId, plateNumber, position);
	}

	private void addPlate(String plate) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在添加车牌");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
			json.put("licensePlateNumber", plate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl
				+ "plate/v1_1/addUserPlate.do", json, new AddPlateListener(this,pd,plate),
				new AddPlateErrorListener(this,pd));
		requestQueue.add(request);
	}

	private void initViews() {
		plateEdit = (EditText) findViewById(R.id.licence_plate_et);
		plateEdit.setOnTouchListener(new PlateEditTouchListener(this));
		addButton = (Button) findViewById(R.id.licence_plate_add);
		nextButton = (Button) findViewById(R.id.licence_plate_next);
		plateListView = (ListView) findViewById(R.id.licence_plate_listview);
		headLayout = (LinearLayout) findViewById(R.id.licence_plate_head);
		listLayout = (LinearLayout) findViewById(R.id.licence_plate_list_layout);
		limitText = (TextView) findViewById(R.id.licence_plate_number_limit);

		addButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		plateListView.setAdapter(plateAdapter);
		plateListView.setOnItemClickListener(new PlateItemClickListener(this));
	}

	private void markRegistered() {
		SharedPreferences pref = getSharedPreferences("register", MODE_PRIVATE);
		// commit writes synchronously, so both flags are stored before the next screen opens.
		pref.edit().putBoolean("is_register", true).commit();
		pref = getSharedPreferences("login_user", MODE_PRIVATE);
		pref.edit().putBoolean("is_login", true).commit();
	}

	private void loadPlates() {
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No progress dialog is shown here, and the listeners get only the activity.
		JsonPostRequest request = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl
				+ "plate/v1_1/queryUserPlate.do", json,
				new QueryPlateListener(this),
				new QueryPlateErrorListener(this));
		requestQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only request code 0 with RESULT_OK is handled: it closes the plate dialog if it is
			// showing.
			if (requestCode == 0) {
				if (plateDialog != null && plateDialog.isShowing()) {
					plateDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes this screen. It only hides the plate keyboard
		// when that is showing.
		if (keyboardHelper.showing) {
			keyboardHelper.hide();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.licence_plate_add:
			String plate = plateEdit.getText().toString();
			// Empty input does nothing and shows no toast.
			if (!TextUtils.isEmpty(plate)) {
				//正则检查
				if(plate.matches("^[\u4e00-\u9fa5]{1}[A-Z][0-9A-Z]{5}$")){
					addPlate(plate);
				}else{
					showToastById(R.string.toast_plate_text_reg);
				}
			}
			break;
		case R.id.licence_plate_next:
			// plates must hold at least one entry before the flags are set and NearbyActivity
			// opens. finish removes this screen from the back stack.
			if(plates.size()==0){
				showToastById(R.string.licence_plate_min_number);
			}else{
				markRegistered();
				openActivity(NearbyActivity.class);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licenceplate);
		requestQueue = RequestHelper.getRequestQueue();
		SharedPreferences pref = getSharedPreferences("login_user",
				MODE_PRIVATE);
		userId = pref.getString("user_id", "");
		initViews();
		// Built after initViews because it takes plateEdit.
		keyboardHelper = new PlateKeyboardHelper(this, this,
				plateEdit);
		// Sent last, after userId has been read.
		loadPlates();
	}
}

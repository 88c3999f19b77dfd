/*
 * Lets the user look up where a car is parked by its licence plate. Plate text is entered through
 * PlateKeyboardHelper's keyboard instead of the system one. On launch, the user's saved plates are
 * requested from the server, and the reply goes to UserPlatesResponseListener. A search
 * URL-encodes the trimmed plate into a findCar1.do query and opens that page in
 * AdvertisementActivity.
 */
package com.milevia.tyt.park;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.kong.rangebar.RangeBar;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.PlateKeyboardHelper;
import com.milevia.tyt.util.RequestHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekCarActivity extends BaseActivity implements View.OnClickListener {
	private TextView plateText1, plateText2, plateText3;
	private RelativeLayout errorLayout;
	private String userPhoneId;
	private RequestQueue requestQueue;
	private RangeBar plateRangeBar;

	EditText plateEditText;
	PlateKeyboardHelper plateKeyboard;

	/**
	 * Keeps the three plate slots in order, so they can be addressed by index.
	 */
	List<TextView> plateViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_seek);

		requestQueue = RequestHelper.getRequestQueue();
		userPhoneId = getSharedPreferences("login_user",
				MODE_PRIVATE).getString("user_id", "");

		initViews();
		loadUserPlates();
	}

	/**
	 * Plates are encoded before they are put into the query string. For example, "A 123" becomes
	 * "A+123" and non-ASCII characters become %XX bytes. UTF-8 is always supported, so the raw
	 * plate would be used only if encoding threw.
	 */
	private void searchCar(String plateNo) {
		try {
			plateNo = URLEncoder.encode(plateNo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String webUrl = TytApplication.serverBaseUrl + "view/findCar1.do?"
				+ "licensePlateNumber=" + plateNo;
		// The result page is not rendered here; AdvertisementActivity loads it from the "url"
		// extra.
		Intent advertIntent = new Intent(this, AdvertisementActivity.class);
		advertIntent.putExtra("url", webUrl);
		startIntent(advertIntent);
	}

	private void initViews() {
		plateText1 = (TextView) this.findViewById(R.id.park_seek_plate1);
		plateText2 = (TextView) this.findViewById(R.id.park_seek_plate2);
		plateText3 = (TextView) this.findViewById(R.id.park_seek_plate3);
		plateRangeBar = (RangeBar) this.findViewById(R.id.park_seek_rangebar);
		plateViews = new ArrayList<TextView>();
		plateViews.add(plateText1);
		plateViews.add(plateText2);
		plateViews.add(plateText3);

		errorLayout = (RelativeLayout) this
				.findViewById(R.id.park_seek_error_layout);

		errorLayout.setOnClickListener(this);

		((ImageView) findViewById(R.id.park_seek_back))
				.setOnClickListener(this);
		((Button) findViewById(R.id.park_seek_button))
				.setOnClickListener(this);

		plateEditText = (EditText) findViewById(R.id.park_seek_edittext);

		plateKeyboard = new PlateKeyboardHelper(this, this, plateEditText);
		// Up to API 10, TYPE_NULL stops the system keyboard. Later versions hide the soft input
		// window and switch off show-on-focus by reflection.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			plateEditText.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Keep the system keyboard hidden so the plate keyboard is used instead
			try {
				Class<EditText> cls = EditText.class;

				// getMethod finds only public methods. If it is absent or the invoke fails, the
				// exception is printed and only the hidden soft-input mode remains.
				Method setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(plateEditText, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		plateEditText.setOnTouchListener(new PlateEditTouchListener(this));

		// Registers PlateRangeBarListener on the range bar; its callbacks receive this activity.
		plateRangeBar.a(new PlateRangeBarListener(this));
	}

	/**
	 * Posts the user id, which is "" when no login is stored. No error listener is given, so a
	 * failed request produces no callback in this class.
	 */
	private void loadUserPlates() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhoneId", userPhoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
				TytApplication.serverBaseUrl + "plate/v1_1/queryUserPlate.do", jsonObject,
				new UserPlatesResponseListener(this), null);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.park_seek_back:
			this.finish();
			break;
		case R.id.park_seek_button:
			// Blank input does nothing; for example, "  " trims to "" and no search starts.
			if (!TextUtils.isEmpty(plateEditText.getText().toString().trim())) {
				searchCar(plateEditText.getText().toString().trim());
			}
			break;
		case R.id.park_seek_error_layout:
			if (errorLayout.isShown()) {
				errorLayout.setVisibility(View.GONE);
			}

			break;
		}
	}
}

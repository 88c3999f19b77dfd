/*
 * Shows the summary of a finished order from the string list extra "data" and lets the user rate
 * the staff member, or the car park when no staff member applies. onCreate reads the user id and
 * the shared loader and queue, sets the layout, then runs initViews before loadOrderInfo, since
 * loadOrderInfo writes into views that initViews binds. submitScore posts the score either from
 * the submit path with the user's rating and comment, or from onBackPressed with a default score.
 * Clicks and text changes are handled by separate listener objects that are given this activity.
 */
package com.milevia.tyt.payment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFinishActivity extends BaseActivity {

	private String userId;
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;

	/**
	 * Package-private, so other classes in this package can update it.
	 */
	TextView judgeCountText;
	private TextView dateText;
	private TextView priceText;
	private TextView parkNameText;
	private TextView inTimeText;
	private TextView outTimeText;
	private TextView durationText;
	private TextView tollmanNameText;
	private NetworkImageView tollmanImage;
	private RatingBar tollmanRatingBar;
	private EditText judgeEdit;
	private RatingBar ratingBar;
	private Button submitButton;
	private ImageView backView;

	/**
	 * Both start empty and are filled by loadOrderInfo from list positions 6 and 10.
	 */
	private String staffId = "", carParkId = "";
	/**
	 * Created along with the activity, and attached to judgeEdit in initViews.
	 */
	private TextWatcher judgeWatcher = new JudgeTextWatcher(this);

	/**
	 * With submit true it sends the bar's rating and typed comment behind a shown dialog; with
	 * false it sends 5 and an empty comment, and the dialog is created but never shown, though it
	 * is still passed to both listeners.
	 */
	final void submitScore(boolean submit) {
		float fraction = 5f;
		String comment = "";
		final ProgressDialog pDialog = new ProgressDialog(this);
		if (submit) {
			fraction = ratingBar.getRating();
			comment = judgeEdit.getText().toString();
			pDialog.setMessage("正在提交，请稍候");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
			// Exactly one target is sent; e.g. staffId "0" with carParkId "12" yields carParkId
			// "12" and no staffId key.
			if (staffId.equals("0"))
				json.put("carParkId", carParkId);
			else
				json.put("staffId", staffId);
			json.put("fraction", fraction);
			json.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = TytApplication.serverBaseUrl
				+ "register/saveOrUpdateUserScore.do";
		JsonPostRequest request = new JsonPostRequest(Method.POST, url, json,
				new ScoreResponseListener(this, pDialog),
				new ScoreErrorListener(this, pDialog));
		requestQueue.add(request);
	}

	private void initViews() {
		dateText = (TextView) findViewById(R.id.payment_finish_date);
		priceText = (TextView) findViewById(R.id.payment_finish_price);
		parkNameText = (TextView) findViewById(R.id.payment_finish_parkname);
		inTimeText = (TextView) findViewById(R.id.payment_finish_intime);
		outTimeText = (TextView) findViewById(R.id.payment_finish_outtime);
		durationText = (TextView) findViewById(R.id.payment_finish_duration);
		tollmanNameText = (TextView) findViewById(R.id.payment_finish_tollman_name);
		judgeCountText = (TextView) findViewById(R.id.payment_finish_judge_count);
		tollmanImage = (NetworkImageView) findViewById(R.id.payment_finish_tollman_img);
		tollmanRatingBar = (RatingBar) findViewById(R.id.payment_finish_tollman_rating);
		ratingBar = (RatingBar) findViewById(R.id.payment_finish_rating);
		submitButton = (Button) findViewById(R.id.payment_finish_rating_submit);
		judgeEdit = (EditText) findViewById(R.id.payment_finish_judge);
		// Makes the keyboard's action key a Done action for the comment field.
		judgeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		backView = (ImageView) findViewById(R.id.payment_finish_back);

		judgeEdit.addTextChangedListener(judgeWatcher);
		backView.setOnClickListener(new FinishBackClickListener(this));
		submitButton.setOnClickListener(new FinishSubmitClickListener(this));
	}

	/**
	 * Expects at least 11 entries: 0 date, 1 price, 2 park name, 3 entry time, 4 exit time, 5
	 * duration, 6 staff id, 7 staff name, 8 rating, 9 image URL, 10 car park id. A missing extra,
	 * a shorter list or a non-numeric rating makes it throw.
	 */
	private void loadOrderInfo() {
		ArrayList<String> array = new ArrayList<String>();
		array = getIntent().getStringArrayListExtra("data");
		dateText.setText("您于" + array.get(0) + "完成了一笔订单");
		priceText.setText(array.get(1) + "元");
		parkNameText.setText(array.get(2));
		inTimeText.setText("入场时间：" + array.get(3));
		outTimeText.setText("出场时间：" + array.get(4));
		durationText.setText("停放时长：" + array.get(5));
		staffId = array.get(6);
		carParkId = array.get(10);
		judgeEdit.setHint(R.string.payment_finish_park_judge_hint);
		tollmanImage.setDefaultImageResId(R.drawable.icon1_57);
		tollmanImage.setErrorImageResId(R.drawable.icon1_57);
		tollmanNameText.setText(array.get(7));
		// Entry 8 must parse as a float, e.g. "4.5" gives a rating of 4.5.
		tollmanRatingBar.setRating(Float.parseFloat(array.get(8)));
		tollmanImage.setImageUrl(array.get(9), imageLoader);
	}

	@Override
	public void onBackPressed() {
		// The default score is queued first; the request is not cancelled when the activity then
		// closes.
		submitScore(false);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first, because submitScore puts userId into every body it sends.
		SharedPreferences sp = getSharedPreferences("login_user", MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		imageLoader = RequestHelper.getImageLoader();
		requestQueue = RequestHelper.getRequestQueue();
		setContentView(R.layout.activity_payment_finish);

		initViews();
		loadOrderInfo();
	}

}

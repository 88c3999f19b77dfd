/*
 * Shows one parking bill from the intent extra "bill" and drives paying it, with the coupon and
 * pay-for-friend entries on the same screen. onCreate reads the bill and the shared queue and
 * loader before initViews fills the views and chooses the visible controls from the bill's
 * verified and settled flags. onClick routes back, pay, pay-for-friend and coupon taps.
 * requestPayment posts either a coupon check or a pre-payment call, and submitPayment posts the
 * final pay call. Each request shows a modal progress dialog that is passed, with the activity, to
 * that request's response and error listener objects.
 */
package com.milevia.tyt.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.milevia.tyt.entity.BillEntity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSingleActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Shared Volley queue from RequestHelper; each request made here is added to it.
	 */
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private NetworkImageView carImage;
	private TextView plateText;
	private TextView parkNameText;
	private TextView inTimeText;
	private TextView durationText;
	private TextView orderNoText;
	/**
	 * Package-private, like couponText, totalText, couponTypeText, bill and couponId, so other
	 * classes in this package can read or change them.
	 */
	TextView parkingFeeText;
	private TextView serviceFeeText;
	TextView couponText;
	private TextView paidText;
	TextView totalText;
	TextView couponTypeText;
	/**
	 * The tappable row that opens PayForFriendActivity.
	 */
	private LinearLayout payForFriendLayout;
	private Button payButton;
	private Button unpaidButton;
	private ImageView backView;
	/**
	 * Must be set before initViews runs, and onCreate reads it from the intent first.
	 */
	BillEntity bill;

	/**
	 * Value sent as "rccid"; "0" until ChooseCouponActivity returns a coupon id.
	 */
	String couponId = "0";

	/**
	 * type 0 sends to the coupon check endpoint and any other value to payPriorTo; type and
	 * couponType travel on to SingleCouponResponseListener.
	 */
	private void requestPayment(int type, String couponType) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("请稍候");
		// The dialog ignores taps outside it, so it blocks the screen until a listener deals with
		// it.
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();

		JSONObject json = new JSONObject();
		SharedPreferences sp = getSharedPreferences("login_user", MODE_PRIVATE);
		// Falls back to an empty user id when the "login_user" preferences hold none.
		String user_id = sp.getString("user_id", "");
		try {
			json.put("userPhoneId", user_id);
			json.put("orderFormNo", bill.getRemark());
			// Sends the same getBillDate value that plateText displays.
			json.put("licensePlateNumber", bill.getBillDate());
			json.put("rccid", couponId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// type 0 checks the chosen coupon, any other type goes to payment directly
		String url = TytApplication.serverBaseUrl;
		if (type == 0)
			url += "register/v1_1/cardCouponsCheck.do";
		else
			url += "register/v1_1/payPriorTo.do";

		JsonPostRequest request = new JsonPostRequest(Method.POST, url, json,
				new SingleCouponResponseListener(this, pDialog, type,
						couponType), new SingleCouponErrorListener(this, pDialog));
		requestQueue.add(request);
	}

	/**
	 * Binds views, shows the bill's fields, and sets which coupon and pay controls are visible.
	 */
	private void initViews() {
		LinearLayout couponLayout = (LinearLayout) findViewById(R.id.payment_single_coupon_layout);
		carImage = (NetworkImageView) findViewById(R.id.payment_single_img);
		carImage.setDefaultImageResId(R.drawable.icon1_50);
		carImage.setErrorImageResId(R.drawable.icon1_50);
		plateText = (TextView) findViewById(R.id.payment_single_plate);
		parkNameText = (TextView) findViewById(R.id.payment_single_parkname);
		inTimeText = (TextView) findViewById(R.id.payment_single_intime);
		durationText = (TextView) findViewById(R.id.payment_single_duration);
		orderNoText = (TextView) findViewById(R.id.payment_single_menuid);
		parkingFeeText = (TextView) findViewById(R.id.payment_single_stopcost);
		serviceFeeText = (TextView) findViewById(R.id.payment_single_servicecost);
		couponText = (TextView) findViewById(R.id.payment_single_coupon);
		paidText = (TextView) findViewById(R.id.payment_single_paid);
		totalText = (TextView) findViewById(R.id.payment_single_totalcost);
		backView = (ImageView) findViewById(R.id.payment_single_back);
		payForFriendLayout = (LinearLayout) findViewById(R.id.payment_single_friend);
		payButton = (Button) findViewById(R.id.payment_single_pay);
		unpaidButton = (Button) findViewById(R.id.payment_single_pay_no);

		TextView chooseCouponText = (TextView) findViewById(R.id.payment_single_coupon_choose);
		chooseCouponText.setOnClickListener(this);
		couponTypeText = (TextView) findViewById(R.id.payment_single_coupon_type);

		// While the image at getPayee loads, or if it fails, the icon1_50 drawable set above is
		// shown.
		carImage.setImageUrl(bill.getPayee(), imageLoader);
		plateText.setText(bill.getBillDate());
		parkNameText.setText(bill.getBillNumber());
		inTimeText.setText("入场时间：" + bill.getPayer());
		durationText.setText("停放时长：" + bill.getBillType());
		orderNoText.setText("订单编号：" + bill.getRemark());
		// Pattern "0.00" always prints two decimals, e.g. 7 becomes "7.00" and 2.345 becomes
		// "2.35" under DecimalFormat's default half-even rounding.
		DecimalFormat df = new DecimalFormat("0.00");
		parkingFeeText
				.setText("停车费：" + df.format(bill.getBalance()) + "元");
		serviceFeeText.setText("服务费：" + df.format(bill.getIncome()) + "元");
		paidText.setText("已缴费：" + df.format(bill.getFee()) + "元");
		totalText.setText(df.format(bill.getBillAmount()) + "元");
		// When verified, the coupon picker row is shown instead of the discount line; otherwise
		// the discount from getExpense is shown and the picker is hidden.
		if (bill.isVerified()) {
			couponText.setVisibility(View.GONE);
			couponLayout.setVisibility(View.VISIBLE);
		} else {
			couponText.setVisibility(View.VISIBLE);
			couponText.setText("已优惠：" + df.format(bill.getExpense()) + "元");
			couponLayout.setVisibility(View.GONE);
		}
		// A settled bill shows payButton; otherwise unpaidButton is shown in its place.
		if (bill.isSettled()) {
			payButton.setVisibility(View.VISIBLE);
			unpaidButton.setVisibility(View.GONE);
		} else {
			unpaidButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
		}

		backView.setOnClickListener(this);
		payForFriendLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	/**
	 * Final pay call to register/pay.do carrying the user id, order number from getRemark and
	 * orderId from getAccount.
	 */
	final void submitPayment() {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在完成支付，请稍候");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();

		JSONObject json = new JSONObject();
		SharedPreferences sp = getSharedPreferences("login_user", MODE_PRIVATE);
		String user_id = sp.getString("user_id", "");
		try {
			json.put("userPhoneId", user_id);
			json.put("orderFormNo", bill.getRemark());
			json.put("orderId", bill.getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = TytApplication.serverBaseUrl + "register/pay.do";
		JsonPostRequest request = new JsonPostRequest(Method.POST, url, json,
				new SinglePayResponseListener(this, pDialog),
				new SinglePayErrorListener(this, pDialog));
		requestQueue.add(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_single);

		// The queue, loader and bill must all be ready before initViews, which uses each of them.
		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();
		bill = getIntent().getParcelableExtra("bill");

		initViews();
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall through and do nothing.
		switch (v.getId()) {
		case R.id.payment_single_back:
			finish();
			break;
		case R.id.payment_single_pay:
			requestPayment(1, null);
			break;
		case R.id.payment_single_friend:
			// Uses BaseActivity's openActivity with no extras and no result request.
			openActivity(PayForFriendActivity.class);
			break;
		case R.id.payment_single_coupon_choose:
			Intent intent = new Intent(this, ChooseCouponActivity.class);
			intent.putExtra("carparkId", bill.getStatus());
			// Request code 2 is matched by case 2 in onActivityResult; the car park id comes from
			// getStatus.
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, leaving couponId and the views as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Closes this screen without setting a result for the activity that started it.
				finish();
				break;
			case 2:
				// The new id is stored first so requestPayment sends it as rccid, and the coupon
				// type goes to the response listener.
				couponId = data.getStringExtra("couponid");
				requestPayment(0, data.getStringExtra("coupontype"));
				break;
			}
		}
	}
}

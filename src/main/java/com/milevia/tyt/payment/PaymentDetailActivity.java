/*
 * Shows one parking bill received in the launching intent under "bill" and drives paying it.
 * onCreate reads the bill and the shared request queue and image loader, then initViews fills
 * every view from the bill and decides which coupon and pay controls appear. Taps go through
 * onClick. The pay button posts to payPriorTo.do, while picking a coupon opens
 * ChooseCouponActivity and its result sends the chosen id to cardCouponsCheck.do. submitPayment
 * posts the final register/pay.do call, and each request shows a blocking progress dialog that is
 * handed to its response and error listeners.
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

public class PaymentDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Shared Volley queue taken from RequestHelper in onCreate; every request built here is added
	 * to it.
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
	 * Left package-private, as are couponText, totalText, couponTypeText, bill and couponId, so
	 * other classes in this package can reach them.
	 */
	TextView parkingFeeText;
	private TextView serviceFeeText;
	TextView couponText;
	private TextView paidText;
	TextView totalText;
	TextView couponTypeText;
	private Button payButton;
	private Button payNoButton;
	private ImageView backView;
	/**
	 * Read from the intent in onCreate before initViews, because initViews, both request builders
	 * and onClick all dereference it.
	 */
	BillEntity bill;

	/**
	 * Sent as "rccid"; stays "0" until a coupon result arrives, so paying straight away sends
	 * rccid "0".
	 */
	String couponId = "0";

	/**
	 * Builds and queues one POST whose endpoint depends on type; type and prefType are also handed
	 * to the response listener.
	 */
	private void requestPayment(int type, String prefType) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("请稍候");
		// Tapping outside the dialog does not dismiss it, so it stays up while the request is in
		// flight.
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();

		JSONObject json = new JSONObject();
		// The user id comes from the "login_user" preferences; if none is stored, an empty string
		// is sent.
		SharedPreferences sp = getSharedPreferences("login_user", MODE_PRIVATE);
		String user_id = sp.getString("user_id", "");
		// A JSONException is only printed; the request is still sent with whatever keys were put
		// before it.
		try {
			json.put("userPhoneId", user_id);
			json.put("orderFormNo", bill.getRemark());
			// The same getBillDate value that initViews shows in plateText is sent as the plate
			// number.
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
				new DetailPayResponseListener(this, pDialog, type, prefType),
				new DetailPayErrorListener(this, pDialog));
		requestQueue.add(request);
	}

	/**
	 * Binds views, fills them from the bill, and picks visibility from its two flags.
	 */
	private void initViews() {
		LinearLayout couponLayout = (LinearLayout) findViewById(R.id.payment_detail_coupon_layout);
		carImage = (NetworkImageView) findViewById(R.id.payment_detail_img);
		carImage.setDefaultImageResId(R.drawable.icon1_50);
		carImage.setErrorImageResId(R.drawable.icon1_50);
		plateText = (TextView) findViewById(R.id.payment_detail_plate);
		parkNameText = (TextView) findViewById(R.id.payment_detail_parkname);
		inTimeText = (TextView) findViewById(R.id.payment_detail_intime);
		durationText = (TextView) findViewById(R.id.payment_detail_duration);
		orderNoText = (TextView) findViewById(R.id.payment_detail_menuid);
		parkingFeeText = (TextView) findViewById(R.id.payment_detail_stopcost);
		serviceFeeText = (TextView) findViewById(R.id.payment_detail_servicecost);
		couponText = (TextView) findViewById(R.id.payment_detail_coupon);
		paidText = (TextView) findViewById(R.id.payment_detail_paid);
		totalText = (TextView) findViewById(R.id.payment_detail_totalcost);
		backView = (ImageView) findViewById(R.id.payment_detail_back);
		payButton = (Button) findViewById(R.id.payment_detail_pay);
		payNoButton = (Button) findViewById(R.id.payment_detail_pay_no);

		TextView chooseCouponText = (TextView) findViewById(R.id.payment_detail_coupon_choose);
		chooseCouponText.setOnClickListener(this);
		couponTypeText = (TextView) findViewById(R.id.payment_detail_coupon_type);

		// The default and error icons set above show while this URL loads or if it fails.
		carImage.setImageUrl(bill.getPayee(), imageLoader);
		plateText.setText(bill.getBillDate());
		parkNameText.setText(bill.getBillNumber());
		inTimeText.setText("入场时间：" + bill.getPayer());
		durationText.setText("停放时长：" + bill.getBillType());
		orderNoText.setText("订单编号：" + bill.getRemark());
		// Formats to two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
		DecimalFormat df = new DecimalFormat("0.00");
		parkingFeeText
				.setText("停车费：" + df.format(bill.getBalance()) + "元");
		serviceFeeText.setText("服务费：" + df.format(bill.getIncome()) + "元");
		paidText.setText("已缴费：" + df.format(bill.getFee()) + "元");
		// A verified bill shows the coupon picker and hides the discount line; otherwise
		// getExpense is shown as the discount already applied and the picker is hidden.
		if (bill.isVerified()) {
			couponText.setVisibility(View.GONE);
			couponLayout.setVisibility(View.VISIBLE);
		} else {
			couponText.setVisibility(View.VISIBLE);
			couponText.setText("已优惠：" + df.format(bill.getExpense()) + "元");
			couponLayout.setVisibility(View.GONE);
		}
		totalText.setText(df.format(bill.getBillAmount()) + "元");
		// isSettled decides whether payButton or payNoButton is visible.
		if (bill.isSettled()) {
			payButton.setVisibility(View.VISIBLE);
			payNoButton.setVisibility(View.GONE);
		} else {
			payNoButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
		}

		backView.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	/**
	 * Posts register/pay.do with the user id, order number (getRemark) and orderId (getAccount)
	 * behind a progress dialog.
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
				new DetailSubmitResponseListener(this, pDialog),
				new DetailSubmitErrorListener(this, pDialog));
		requestQueue.add(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews calls findViewById, and the queue, loader and
		// bill must be set before initViews uses them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);

		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();
		bill = getIntent().getParcelableExtra("bill");

		initViews();
	}

	@Override
	public void onClick(View v) {
		// Views whose id has no case here do nothing.
		switch (v.getId()) {
		case R.id.payment_detail_back:
			finish();
			break;
		case R.id.payment_detail_pay:
			requestPayment(1, null);
			break;
		case R.id.payment_detail_coupon_choose:
			// Request code 2 ties the picker's result to case 2 in onActivityResult; the car park
			// id is taken from getStatus.
			Intent intent = new Intent(this, ChooseCouponActivity.class);
			intent.putExtra("carparkId", bill.getStatus());
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the picker, is ignored, so
		// couponId keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Passes RESULT_OK on to whichever activity started this one before closing.
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				// Stored before requestPayment runs so that the check request carries the new id
				// as rccid.
				couponId = data.getStringExtra("couponid");
				requestPayment(0, data.getStringExtra("coupontype"));
				break;
			}
		}
	}
}

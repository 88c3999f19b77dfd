/*
 * Detail screen for one parking bill, passed as a Parcelable under the "detail" extra. onCreate
 * gets the shared ImageLoader and reads the bill, then initViews binds the views before showBill
 * fills them. The photo loads from the network behind a default and an error icon. The bill type
 * chooses the badge, and each amount is shown with two decimals followed by the yuan sign.
 */
package com.milevia.tyt.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.entity.BillEntity;
import com.milevia.tyt.util.RequestHelper;

import java.text.DecimalFormat;

/**
 * 停车记录 - 查看详情的界面
 *
 */
public class TransactionDetailActivity extends BaseActivity {
	
	private ImageView backButton;
	private LinearLayout flagLayout;
	private NetworkImageView photoView;
	private TextView typeView, plateView, parkNameView, inTimeView, durationView, menuIdView, stopCostView, 
		serviceCostView, couponView, hasPaidView, totalCostView;
	private BillEntity bill;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_record_detail);
		imageLoader = RequestHelper.getImageLoader();
		bill = getIntent().getParcelableExtra("detail");
		initViews();
		showBill();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.record_detail_back);
		flagLayout = (LinearLayout) findViewById(R.id.record_detail_flag);
		photoView = (NetworkImageView) findViewById(R.id.record_detail_img);
		// The same icon is shown while the photo loads and when loading fails.
		photoView.setDefaultImageResId(R.drawable.icon1_50);
		photoView.setErrorImageResId(R.drawable.icon1_50);
		typeView = (TextView) findViewById(R.id.record_detail_type);
		plateView = (TextView) findViewById(R.id.record_detail_plate);
		parkNameView = (TextView) findViewById(R.id.record_detail_parkname);
		inTimeView = (TextView) findViewById(R.id.record_detail_intime);
		durationView = (TextView) findViewById(R.id.record_detail_duration);
		menuIdView = (TextView) findViewById(R.id.record_detail_menuid);
		stopCostView = (TextView) findViewById(R.id.record_detail_stopcost);
		serviceCostView = (TextView) findViewById(R.id.record_detail_servicecost);
		couponView = (TextView) findViewById(R.id.record_detail_coupon);
		hasPaidView = (TextView) findViewById(R.id.record_detail_haspaid);
		totalCostView = (TextView) findViewById(R.id.record_detail_totalcost);
		backButton.setOnClickListener(new DetailBackClickListener(this));
	}
	
	private void showBill(){
		String photoUrl = bill.getImageUrl();
		// Loading is skipped when the URL is null or is the literal text "null" wrapped in double
		// quotes, so the default icon stays.
		if (photoUrl != null && !photoUrl.equals("\"null\"")) {
			photoView.setImageUrl(photoUrl, imageLoader);
		}
		
		plateView.setText(bill.getPlate());
		parkNameView.setText(bill.getParkName());
		inTimeView.setText("入场时间："+ bill.getInTime());
		durationView.setText("停放时长："+ bill.getDuration());
		// Type 1 hides both the badge and its label, and types 2 and 3 set a badge background and
		// label; any other value leaves the layout as designed.
		switch (bill.getType()) {
		case 1:
			flagLayout.setVisibility(View.GONE);
			typeView.setVisibility(View.GONE);
			break;
		case 2:
			flagLayout.setBackgroundResource(R.drawable.icon_71);
			typeView.setText(R.string.mine_record_taikou);
			break;
		case 3:
			flagLayout.setBackgroundResource(R.drawable.icon_72);
			typeView.setText(R.string.mine_record_bangjiao);
			break;
		default:
			break;
		}
		
		// A null order id still shows the label, with nothing after it.
		menuIdView.setText(bill.getOrderId() == null? "订单编号：":"订单编号："+ bill.getOrderId());
		// The "0.00" pattern always prints two decimals, so 5 shows as "5.00" and 3.456 as "3.46".
		stopCostView.setText("停车费：" + (new DecimalFormat("0.00"))
				.format(bill.getParkingFee()) + "元");
		serviceCostView.setText("服务费：" + (new DecimalFormat("0.00"))
				.format(bill.getServiceFee()) + "元");
		couponView.setText("自动抵扣优惠券：" + (new DecimalFormat("0.00"))
				.format(bill.getCoupon()) + "元");
		hasPaidView.setText("已缴费：" + (new DecimalFormat("0.00"))
				.format(bill.getPaid()) + "元");
		// Unlike the amounts above, the total has no label prefix, only the number and the yuan
		// sign.
		totalCostView.setText((new DecimalFormat("0.00"))
						.format(bill.getTotal()) + "元");
	}
}

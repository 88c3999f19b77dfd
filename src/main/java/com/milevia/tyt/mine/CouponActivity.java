/*
 * Shows coupons on three swipeable pages: tyt, other and used. A row of three radio buttons and an
 * indicator image sit above the pages. The indicator is one third of the screen wide so it spans
 * one tab; on a 1080-pixel-wide screen it is 360 pixels. Page changes go to a CouponPageListener
 * and radio checks go to a CouponCheckListener, both built with this activity.
 */
package com.milevia.tyt.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity{

	private ImageView backButton;
	
	ImageView swipeBottomView;
	private RadioGroup radioGroup;
	RadioButton tytRadioButton;
	RadioButton otherRadioButton;
	RadioButton usedRadioButton;
	ViewPager viewPager;
	//当前页索引
	int currentPage = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_coupon);
		
		initViews();
	}

	private void initViews(){
		backButton = (ImageView) findViewById(R.id.mine_coupon_back);
		swipeBottomView = (ImageView) findViewById(R.id.mine_coupon_swipe_bottom);
		radioGroup = (RadioGroup) findViewById(R.id.mine_coupon_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.mine_coupon_viewpager);
		tytRadioButton = (RadioButton) findViewById(R.id.mine_coupon_tyt_rb);
		otherRadioButton = (RadioButton) findViewById(R.id.mine_coupon_other_rb);
		usedRadioButton = (RadioButton) findViewById(R.id.mine_coupon_used_rb);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The cast requires the indicator's parent to be a LinearLayout; any other parent type
		// makes this line throw ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) swipeBottomView.getLayoutParams();
		params.width = metrics.widthPixels/3;
		swipeBottomView.setLayoutParams(params);
		
		// The order of adding fixes each page's index: tyt is 0, other is 1, used is 2.
		List<Fragment> fragments = new ArrayList<>();
		TytCouponFragment tytFragment = new TytCouponFragment();
		OtherCouponFragment otherFragment = new OtherCouponFragment();
		UsedCouponFragment usedFragment = new UsedCouponFragment();
		fragments.add(tytFragment);
		fragments.add(otherFragment);
		fragments.add(usedFragment);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.a(0);
		viewPager.b(pageChangeListener);
		// Both listeners are field initializers, so they already exist when onCreate calls
		// initViews and are never null here.
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//监听ViewPager页面变化
	private ViewPager.OnPageChangeListener pageChangeListener = new CouponPageListener(this);
	
	//单选按钮 监听
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new CouponCheckListener(this);

}

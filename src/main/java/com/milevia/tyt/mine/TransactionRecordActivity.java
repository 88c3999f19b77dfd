/*
 * Shows a two-page transaction record screen: a ViewPager holding a payment-record fragment and a
 * hire-record fragment, a RadioGroup of tabs above it, and an indicator image set to half the
 * screen width. onCreate sets the layout and then calls initViews, which looks up every view,
 * builds the pager adapter and attaches the page, tab and back-button listeners. Each listener
 * object is given this activity, and the package-private fields can be read by classes in the same
 * package.
 */
package com.milevia.tyt.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordActivity extends BaseActivity {

	private ImageView backButton;
	
	ImageView indicatorView;
	private RadioGroup tabGroup;
	ViewPager viewPager;
	RadioButton payRadio;
	RadioButton depositRadio;
	/**
	 * Index of the page being shown; it starts at 0 to match setCurrentItem(0) in initViews.
	 */
	int currentPage = 0;
	
	/**
	 * Built during field initialisation, before onCreate, so the view fields it can reach are null
	 * until initViews has run.
	 */
	private OnPageChangeListener pageChangeListener = new RecordPageChangeListener(this);
	
	private OnCheckedChangeListener tabCheckedListener = new RecordCheckedChangeListener(this);

	/** 初始化视图  */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.mine_record_back);
		
		indicatorView = (ImageView) findViewById(R.id.mine_record_swipe_bottom);
		tabGroup = (RadioGroup) findViewById(R.id.mine_record_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.mine_record_viewpager);
		payRadio = (RadioButton) findViewById(R.id.mine_record_pay_rb);
		depositRadio = (RadioButton) findViewById(R.id.mine_record_deposit_rb);
		
		// 设置动画条的宽度=屏幕宽度/2
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The cast requires the indicator's parent in the layout to be a LinearLayout; any other
		// parent throws ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
		// Integer division: a 1080-pixel-wide display gives 540, and 1081 also gives 540, so the
		// bar covers one of the two tabs.
		lp.width = dm.widthPixels / 2;
		indicatorView.setLayoutParams(lp);
		
		// viewpager
		List<Fragment> tabFragments = new ArrayList<Fragment>();
		PayRecordFragment payFragment = new PayRecordFragment();
		HireRecordFragment hireFragment = new HireRecordFragment();
		// Page indices follow insertion order: the payment fragment is page 0 and the hire
		// fragment page 1.
		tabFragments.add(payFragment);
		tabFragments.add(hireFragment);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), tabFragments));
		viewPager.setCurrentItem(0);
		viewPager.b(pageChangeListener);
		
		// tabs
		tabGroup.setOnCheckedChangeListener(tabCheckedListener);
		backButton.setOnClickListener(new RecordBackClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run after setContentView, because findViewById returns null until the
		// layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_transaction_record);

		initViews();
	}
}

/*
 * Shows a three-page image guide in a ViewPager with three dot views, then leaves through
 * jumpToMain, which hands GuideJumpRunnable to a Handler.
 */
package com.milevia.tyt;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private int[] guideImages = new int[] { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private List<View> guideViews = new ArrayList<View>();
	ViewPager viewPager;
	List<View> dotViews;
	int pageCount = 3;
	int currentPage = 0;
	boolean autoScroll = true;

	private void initViews() {
		// Builds one full-size ImageView per drawable, stretched with FIT_XY, so the number of
		// pages follows the length of guideImages.
		for (int i = 0; i < guideImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(guideImages[i]);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			guideViews.add(imageView);
		}

		// Dots are added in page order, index 0 to 2, matching pageCount of 3.
		dotViews = new ArrayList<View>();
		dotViews.add(findViewById(R.id.guide_dot0));
		dotViews.add(findViewById(R.id.guide_dot1));
		dotViews.add(findViewById(R.id.guide_dot2));

		GuidePagerAdapter adapter = new GuidePagerAdapter(this, guideViews);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.a(adapter);

		viewPager.b(new GuidePageChangeListener(this));
	}

	final void jumpToMain() {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the UI thread.
		new Handler().post(new GuideJumpRunnable(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
	}

}

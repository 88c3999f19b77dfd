/*
 * Hosts an AMap navigation view and runs either simulated or GPS navigation in it. onCreate reads
 * the "isemulator" and "activityindex" extras, then initNavi binds the view, starts the
 * NaviController instance and starts navigation in the chosen mode. The activity lifecycle
 * callbacks are forwarded to the AMapNaviView, and onDestroy tears down the view, the navigation
 * and the controller. Of the navigation-view callbacks, only cancel does anything.
 */
package com.milevia.tyt.navi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.milevia.tyt.R;

public class SimpleNaviActivity extends Activity implements AMapNaviViewListener {
	
	private boolean emulatorMode = false;
	/**
	 * Stays -1 only when the intent carries no extras; if extras exist but lack "activityindex",
	 * getInt returns 0.
	 */
	private int activityIndex = -1;
	private AMapNaviView naviView;
	
	/** 准备Intent传递过来的数据 */
	private void readExtras(Bundle extras) {
		if(extras != null) {
			emulatorMode = extras.getBoolean("isemulator", false);
			activityIndex = extras.getInt("activityindex");
		}
	}
	
	/** 初始化导航 */
	private void initNavi(Bundle savedInstanceState) {
		naviView = (AMapNaviView) findViewById(R.id.simplenavimap);
		// The saved state is passed in so the map view can restore itself; this call precedes
		// every other lifecycle call made on it.
		naviView.onCreate(savedInstanceState);
		naviView.setAMapNaviViewListener(this);
		
		// The controller is started before navigation begins, and onDestroy stops it after
		// navigation has stopped.
		NaviController.getInstance(this).start();
		// 设置模拟导航
		if(emulatorMode) {
			// The simulated speed is set before startNavi so that the emulator run uses it.
			AMapNavi.getInstance(this).setEmulatorNaviSpeed(100);
			AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
		} else {
			AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("导航页", "onCreate");
		setContentView(R.layout.activity_simplenavi);
		// Must come before initNavi, which chooses the navigation mode from emulatorMode.
		readExtras(getIntent().getExtras());
		initNavi(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		naviView.onDestroy();
		// Navigation keeps guiding while the screen is paused and stops only here.
		AMapNavi.getInstance(this).stopNavi();
		NaviController.getInstance(this).stop();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view writes its state into the same bundle that onCreate later passes back to
		// naviView.onCreate.
		naviView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		// The map view is resumed before the activity's super call, and onPause pauses it before
		// super.
		naviView.onResume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		naviView.onPause();
		super.onPause();
	}
	
	@Override
	public void onNaviSetting() {}
	
	@Override
	public void onNaviCancel() {
		// Cancelling in the navigation view closes the screen; onDestroy then stops the
		// navigation and the controller.
		this.finish();
	}
	
	@Override
	public void onNaviMapMode(int mode) {
	}
	
	@Override
	public void onNaviTurnClick() {
	}
	
	@Override
	public void onNextRoadClick() {
	}
	
	@Override
	public void onScanViewButtonClick() {
	}
	
	@Override
	public void onLockMap(boolean isLock) {}
}

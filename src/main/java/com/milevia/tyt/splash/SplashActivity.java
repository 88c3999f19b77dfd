/*
 * Launch screen that shows its background for 3 seconds, then switches to an ad background with a
 * 5-second skip countdown, then opens HomeActivity on the home or login path depending on the
 * login flag and finishes. finishAd takes a View, so it can serve as a click handler, and
 * setModel(this) gives the layout this activity; it cancels the running timer and jumps at once.
 * countDownTimer holds whichever timer is current, and onDestroy cancels it.
 */
package com.milevia.tyt.splash;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.azhon.basic.base.BaseNoModelActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.databinding.ActivitySplashBinding;
import com.milevia.tyt.home.HomeActivity;

public class SplashActivity extends BaseNoModelActivity<ActivitySplashBinding> {

    private CountDownTimer countDownTimer;

    @Override
    protected int onCreate() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        //从桌面图标重复启动且已有任务栈时，直接关闭启动页
        if(!isTaskRoot()) {
            // The splash is closed only for a MAIN plus LAUNCHER intent; other entries into a
            // non-root splash continue normally.
            if(getIntent() != null) {
                String action = getIntent().getAction();
                if(getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void initData() {
        dataBinding.setModel(this);
        // 3000 ms total with 1000 ms ticks; only onFinish does work.
        countDownTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                switchAdvertise();
            }
        }.start();
    }

    private void switchAdvertise() {
        dataBinding.clBg.setBackgroundResource(R.drawable.bg_ad);
        dataBinding.tvCount.setVisibility(View.VISIBLE);
        // Replaces the reference to the first timer, which has already finished.
        countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 3990 ms remaining shows "3 跳过".
                dataBinding.tvCount.setText(String.format("%d 跳过", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                gotoHome();
            }
        }.start();
    }

    public void finishAd(View view) {
        // Null if the skip is triggered before initData has started a timer.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        gotoHome();
    }

    private void gotoHome() {
        boolean login = UserDataBean.getInstance().isLogin();
        if(login){
            HomeActivity.startHome(context,HomeActivity.HOME);
        }else {
            HomeActivity.startHome(context,HomeActivity.LOGIN);
        }
        // Finished after starting home so back does not return to the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

}

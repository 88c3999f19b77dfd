package com.milevia.tyt;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.splash.SplashActivity;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private SplashActivity splash() {
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void adAfterThreeSecondsThenTapOpensLogin() {
        SplashActivity splash = splash();
        TextView count = splash.findViewById(R.id.tvCount);
        assertEquals(View.GONE, count.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(R.drawable.bg_ad, shadowOf(splash.findViewById(R.id.clBg).getBackground()).getCreatedFromResId());
        assertTrue(count.getText().toString().endsWith(" 跳过"));

        count.performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.LOGIN, home.getStringExtra("type"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void countdownEndOpensHomeWhenLoggedIn() {
        UserDataBean.getInstance().setLogin(true);
        SplashActivity splash = splash();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        Intent home = nextStarted();
        assertEquals(HomeActivity.HOME, home.getStringExtra("type"));
        assertTrue(splash.isFinishing());
    }
}

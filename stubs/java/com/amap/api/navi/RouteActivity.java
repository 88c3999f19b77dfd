/*
 * Stand-in for the AMap navi SDK's route screen (the served navi SDK needs its native engine,
 * which does not load here): shows the route that AmapNaviPage was given as plain text, e.g.
 * "起点: 当前位置", "终点: lat,lng", "方式: DRIVER".
 */
package com.amap.api.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class RouteActivity extends Activity {
    public static final String EXTRA_START_LAT = "startLat";
    public static final String EXTRA_START_LNG = "startLng";
    public static final String EXTRA_END_LAT = "endLat";
    public static final String EXTRA_END_LNG = "endLng";
    public static final String EXTRA_NAVI_TYPE = "naviType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String start = "当前位置";
        if (intent.hasExtra(EXTRA_START_LAT)) {
            start = intent.getDoubleExtra(EXTRA_START_LAT, 0) + "," + intent.getDoubleExtra(EXTRA_START_LNG, 0);
        }
        String end = intent.getDoubleExtra(EXTRA_END_LAT, 0) + "," + intent.getDoubleExtra(EXTRA_END_LNG, 0);
        TextView tvRoute = new TextView(this);
        tvRoute.setPadding(40, 40, 40, 40);
        tvRoute.setText("起点: " + start + "\n终点: " + end + "\n方式: " + intent.getStringExtra(EXTRA_NAVI_TYPE));
        setContentView(tvRoute);
    }
}

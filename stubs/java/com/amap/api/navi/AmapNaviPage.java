/*
 * Stand-in for the AMap navi SDK's AmapNaviPage (the served navi SDK needs its native engine,
 * which does not load here): showRouteActivity starts the plain RouteActivity stand-in with the
 * start (left out when null, meaning the present position), the end and the travel mode.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.Poi;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Intent intent = new Intent(context, RouteActivity.class);
        Poi start = params.getStart();
        if (start != null) {
            intent.putExtra(RouteActivity.EXTRA_START_LAT, start.getCoordinate().latitude);
            intent.putExtra(RouteActivity.EXTRA_START_LNG, start.getCoordinate().longitude);
        }
        intent.putExtra(RouteActivity.EXTRA_END_LAT, params.getEnd().getCoordinate().latitude);
        intent.putExtra(RouteActivity.EXTRA_END_LNG, params.getEnd().getCoordinate().longitude);
        intent.putExtra(RouteActivity.EXTRA_NAVI_TYPE, params.getNaviType().name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

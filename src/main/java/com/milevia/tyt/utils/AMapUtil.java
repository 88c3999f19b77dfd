/*
 * Starts turn-by-turn driving guidance to a destination in two ways: navigation opens the AMap
 * navigation SDK's route page inside this app, while route hands the trip to the installed AMap
 * app or, failing that, to the AMap web navigation page. Both take latitude and longitude as
 * decimal strings. The start point is optional: when either start value is empty, the start is
 * left to the SDK, app or page to choose. isInstallApp is the check route uses to pick between the
 * app and the web page.
 */
package com.milevia.tyt.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.milevia.tyt.R;

/**
 * 功能:高德地图导航
 */
public class AMapUtil {

    public static void navigation(Context context, String latStart, String lonStart, String latEnd, String lonEnd) {
        // A null start is passed on as is, so the navigation component picks the start point
        // itself.
        Poi start = null;
        if (!TextUtils.isEmpty(latStart) && !TextUtils.isEmpty(lonStart)) {
            start = new Poi("", new LatLng(Double.valueOf(latStart), Double.valueOf(lonStart)), "");
        }
        // The destination is required: a null, empty or non-numeric latEnd or lonEnd makes
        // Double.valueOf throw before anything is shown.
        Poi end = new Poi("", new LatLng(Double.valueOf(latEnd), Double.valueOf(lonEnd)), "");
        //第一个参数表示路径规划的起点，可以为空（为空时由导航组件决定起点）
        AmapNaviParams params=new AmapNaviParams(start, null, end, AmapNaviType.DRIVER);
        //setUseInnerVoice设置为true表示使用导航SDK内部的语音，设置为false表示不使用导航SDK内部的语音，仅使用回调接口获取语音相关数据并自行播放。
        params.setUseInnerVoice(true);
        //开启多路线导航模式
        params.setMultipleRouteNaviMode(true);
        //setNeedDestroyDriveManagerInstanceWhenNaviExit设置为true表示导航结束后会释放导航使用到的资源
        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
        //设置传入参数后启动导航
        AmapNaviPage.getInstance().showRouteActivity(context, params,null);
    }

    public static void route(Context context, String latStart, String lonStart, String latEnd, String lonEnd) {
        // The installed-app path is only taken when the package manager knows this package name.
        if (isInstallApp(context, "com.autonavi.minimap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            String appName = context.getString(R.string.app_name);
            // The app URI gives latitude before longitude in separate slat/slon and dlat/dlon
            // fields, and the app's own name is sent as the source application.
            String startPoint = "androidamap://route?sourceApplication=" + appName;
            if (!TextUtils.isEmpty(latStart) && !TextUtils.isEmpty(lonStart))
                startPoint = startPoint + "&slat=" + latStart + "&slon=" + lonStart;
            String urlInfo = startPoint + "&dlat=" + latEnd + "&dlon=" + lonEnd + "&dev=0&t=0&t=0";
            intent.setData(Uri.parse(urlInfo));
            context.startActivity(intent);
        } else {
            // The web fallback opens in whatever handles ACTION_VIEW for https.
            String url = "https://uri.amap.com/navigation?";
            if (!TextUtils.isEmpty(latStart) && !TextUtils.isEmpty(lonStart))
                url = url + "from=" + lonStart + "," + latStart + ",起点";
            url = url + "&to=" + lonEnd + "," + latEnd + ",终点&mode=car";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }


    /**
     * Returns true when getPackageInfo finds the package; a missing package throws, which is
     * caught and printed, and leaves packageInfo null, so the result is false.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}

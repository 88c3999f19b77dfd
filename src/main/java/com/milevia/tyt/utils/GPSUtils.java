/*
 * Reads the device's last known position and converts WGS-84 coordinates to the GCJ-02 grid. An
 * instance wraps one context: getLngAndLat checks fine-location permission, asks the activity for
 * it with code 20005 when it is missing, and otherwise prefers the GPS fix over the network one.
 * The static wgs84togcj02 computes two polynomial shifts relative to (105, 35) and scales them to
 * degrees on the ellipsoid, and it passes points outside a rough China box through untouched.
 */
package com.milevia.tyt.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 功能:获取定位，WGS-84转GCJ-02（火星坐标系）
 */
public class GPSUtils {

    //定位权限的requestCode
    private static final int LOCATION_REQUEST_CODE = 20005;

    private static final double PI = 3.1415926535897932384626;
    //克拉索夫斯基椭球长半轴
    private static final double a = 6378245.0;
    //扁率
    private static final double ee = 0.00669342162296594323;

    private Context context;
    private LocationManager locationManager;

    private GPSUtils(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each call is bound to the context passed, so the permission request goes to the current
     * screen.
     */
    public static GPSUtils getInstance(Context context) {
        return new GPSUtils(context);
    }

    /**
     * 最近一次的定位，先GPS后网络。没有定位权限时向activity申请（requestCode 20005）并返回null
     */
    public Location getLngAndLat() {
        // Only fine location is checked. Without it the method returns null even after asking, and
        // the caller must call again once onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // A non-activity context cannot show the permission dialog, so it just gets null.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            }
            return null;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Either provider may lack a cached fix, and when both do, null is returned.
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * WGS-84转GCJ-02，国外的点原样返回
     *
     * @return {经度, 纬度}
     */
    public static double[] wgs84togcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        }
        double dlat = transformlat(lng - 105.0, lat - 35.0);
        double dlng = transformlng(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * PI;
        double magic = Math.sin(radlat);
        magic = 1 - ee * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // Dividing by the meridian radius a(1-ee)/(1-ee·sin²φ)^1.5 times PI/180 turns the latitude
        // shift into degrees.
        dlat = (dlat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * PI);
        // Longitude uses the prime-vertical radius a/sqrt(1-ee·sin²φ) times cos(lat), so the same
        // shift spans more degrees nearer the pole.
        dlng = (dlng * 180.0) / (a / sqrtmagic * Math.cos(radlat) * PI);
        // For example, a fix at lat 39.90923, lng 116.397428 comes back near lat 39.910, lng
        // 116.403.
        return new double[]{lng + dlng, lat + dlat};
    }

    private static double transformlat(double lng, double lat) {
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformlng(double lng, double lat) {
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    //是否在国内，国外不做偏移
    private static boolean outOfChina(double lng, double lat) {
        // A rectangle, not the border: lng 139.7, for example, exceeds 137.8347 and is returned
        // unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}

/*
 * Stand-in for the AMap SDK's LatLng (the navi SDK needs its native engine, which does not load
 * here): a plain latitude/longitude pair for the stand-in navigation page.
 */
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

/*
 * Stand-in for the AMap navi SDK's AmapNaviType (the navi SDK needs its native engine, which
 * does not load here): the travel modes of the stand-in navigation page.
 */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}

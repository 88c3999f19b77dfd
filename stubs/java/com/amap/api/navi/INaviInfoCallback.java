/*
 * Stand-in for the AMap navi SDK's INaviInfoCallback (the navi SDK needs its native engine, which
 * does not load here): the stand-in route screen sends no navigation events, so it is empty.
 */
package com.amap.api.navi;

public interface INaviInfoCallback {
}

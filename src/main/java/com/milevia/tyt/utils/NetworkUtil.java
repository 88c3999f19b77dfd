/*
 * Reports whether a network is active and connected; with no active network the info is null, so
 * the result is false.
 */
package com.milevia.tyt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能:网络状态
 */
public class NetworkUtil {

    //当前是否有可用网络
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

package com.milevia.tyt.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * 功能:应用相关
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    //打开应用市场的本应用页面
    public static void gotoMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed because the context may be an application context, which can start activities
        // only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //没有安装应用市场
            Log.e(TAG, "gotoMarket: no app store", e);
        }
    }
}

/*
 * Thin wrappers over the support library: checkPermission tells whether a runtime permission is
 * granted, and requestPermission starts an asynchronous request whose answer reaches the activity
 * later.
 */
package com.milevia.tyt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 功能:权限检查与申请
 */
public class PermissionUtil {

    //是否已有该权限
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //申请权限，结果回到activity的onRequestPermissionsResult
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

/*
 * Keeps one Volley request queue for the whole process; init replaces it and stops the previous
 * queue's worker threads before it creates the new one.
 */
package com.milevia.tyt.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列
 */
public class RequestHelper {

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        // 应用重新创建时先停掉旧队列的线程
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context);
    }
}

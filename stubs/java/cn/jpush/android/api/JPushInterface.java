/*
 * Stand-in for the JPush SDK (not served): there is no push service here, so init keeps a flag,
 * setAlias keeps the alias and answers its callback at once with code 0, and each call is logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean initialized = false;
    private static String alias;

    public static void init(Context context) {
        initialized = true;
        Log.d(TAG, "init (stand-in, no push service)");
    }

    public static void resumePush(Context context) {
        Log.d(TAG, "resumePush (stand-in)");
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        Log.d(TAG, "setAlias " + alias + " (stand-in)");
        callback.gotResult(0, alias, null);
    }
}

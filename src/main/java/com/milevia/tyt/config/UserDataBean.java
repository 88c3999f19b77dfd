/*
 * A singleton over one private SharedPreferences file that holds the login state, the user id, the
 * avatar paths, the H5 package version, the latest app version and the H5 unpack directory. Each
 * getter and setter fetches the preferences through TytApplication.getInstance(), so the
 * application object must exist before any call. The setters use apply, which updates the values
 * in memory at once and writes them to disk in the background.
 */
package com.milevia.tyt.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.milevia.tyt.TytApplication;
import com.milevia.tyt.utils.Constant;

/**
 * 用户数据，保存在应用的SharedPreferences中
 */
public class UserDataBean {

    private static final String PREFS_NAME = "tyt_user_data";

    /**
     * Created eagerly when the class loads; the constructor does nothing, so creating it does not
     * need the application object.
     */
    private static final UserDataBean instance = new UserDataBean();

    private UserDataBean() {
    }

    public static UserDataBean getInstance() {
        return instance;
    }

    // 每次都从当前的应用取，不缓存
    private SharedPreferences prefs() {
        return TytApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return prefs().getBoolean(Constant.IS_LOGIN, false);
    }

    public void setLogin(boolean login) {
        prefs().edit().putBoolean(Constant.IS_LOGIN, login).apply();
    }

    public String getUserUid() {
        // A missing value reads as the empty string, not null.
        return prefs().getString(Constant.USER_ID, "");
    }

    public void setUserUid(String userUid) {
        prefs().edit().putString(Constant.USER_ID, userUid).apply();
    }

    public String getUserHead() {
        return prefs().getString(Constant.USER_HEAD, "");
    }

    public void setUserHead(String userHead) {
        prefs().edit().putString(Constant.USER_HEAD, userHead).apply();
    }

    public void setUserServerHead(String userServerHead) {
        prefs().edit().putString(Constant.USER_SERVER_HEAD, userServerHead).apply();
    }

    // H5包的版本
    public String getVersion(String defValue) {
        // defValue is returned only when the key is absent; a stored empty string is returned as
        // it is.
        return prefs().getString(Constant.VERSION, defValue);
    }

    public void setVersion(String version) {
        prefs().edit().putString(Constant.VERSION, version).apply();
    }

    // 应用的最新版本
    public String getAppVersion(String defValue) {
        return prefs().getString(Constant.APP_NEW_VERSION, defValue);
    }

    public void setAppVersion(String appVersion) {
        prefs().edit().putString(Constant.APP_NEW_VERSION, appVersion).apply();
    }

    // H5包解压目录
    public String getDirPath() {
        return prefs().getString(Constant.DIR_PATH, "");
    }

    public void setDirPath(String dirPath) {
        prefs().edit().putString(Constant.DIR_PATH, dirPath).apply();
    }
}

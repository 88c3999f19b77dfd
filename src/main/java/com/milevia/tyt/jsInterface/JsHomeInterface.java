/*
 * Bridges the home web page's JavaScript calls to a HomeListener. Once an instance is registered
 * on a WebView, each @JavascriptInterface method is callable from the page. Most methods that take
 * an argument either forward it unchanged or first reduce it, through Gson or org.json, to a bean
 * or a single field. A null bean from Gson is dropped, and a JSONException in call is only
 * printed. getUserInfo is the only method that builds data itself, from the uid in UserDataBean.
 */
package com.milevia.tyt.jsInterface;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.milevia.tyt.bean.ChangeWebUrlBean;
import com.milevia.tyt.bean.NavigationBean;
import com.milevia.tyt.bean.PayInfoBean;
import com.milevia.tyt.bean.PhotoUrlBean;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.jsInterface.listener.HomeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsHomeInterface {
    private Context context;
    private HomeListener listener;

    public JsHomeInterface(Context context, HomeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Like every method here, this runs on the WebView's JavaScript bridge thread rather than the
     * main thread, so listeners must post any UI work themselves.
     */
    @JavascriptInterface
    public void getUserInfo() {
        String userId = UserDataBean.getInstance().getUserUid();
        // The uid is quoted as a JSON string in the JSON handed to showResult.
        String json = "{\"data\":{\"uid\":" + JSONObject.quote(userId) + "}}";
        listener.showResult(json);
    }

    @JavascriptInterface
    public void tunedUpPayment(String payInfo) {
        Log.d("payInfo", "payInfo:" + payInfo);
        // A null or blank payInfo makes fromJson return null, and nothing is paid.
        PayInfoBean bean = new Gson().fromJson(payInfo, PayInfoBean.class);
        if (bean == null) {
            return;
        }
        // Only the inner payInfo value reaches the listener, not the whole bean.
        listener.showPayInfo(bean.getPayInfo());
    }

    @JavascriptInterface
    public void nativeJump(String params) {
        listener.showJump(params);
    }

    @JavascriptInterface
    public void upLoadPicture(String params) {
        // Gson yields null for a null or empty argument, and then the listener is not called.
        PhotoUrlBean photoUrlBean = new Gson().fromJson(params, PhotoUrlBean.class);
        if (photoUrlBean != null) {
            listener.showPhotoUrl(photoUrlBean);
        }
    }

    @JavascriptInterface
    public void scan() {
        listener.scanCode();
    }

    @JavascriptInterface
    public void nativeAjax(String params) {
        Log.d("params", "params:" + params);
        // The raw request string is passed on and the listener parses it.
        listener.showAjaxResult(params);
    }

    @JavascriptInterface
    public void navigation() {
        Log.d("JsHomeInteration ", "navigation params");
        // No data comes from the page; the listener supplies the location itself.
        listener.getLatLng();
    }

    @JavascriptInterface
    public void changeWebUrl(String params) {
        Log.d("JsHomeInteration ", "changeWebUrl params:" + params);
        // Gson gives null for a null or empty string, and then no page is loaded.
        ChangeWebUrlBean changeWebUrlBean = new Gson().fromJson(params, ChangeWebUrlBean.class);
        if (changeWebUrlBean != null) {
            listener.jumpUrl(changeWebUrlBean);
        }
    }

    @JavascriptInterface
    public void openNavigation(String params) {
        NavigationBean navigationBean = new Gson().fromJson(params, NavigationBean.class);
        // Gson gives null for a null or empty string, and then no route is shown.
        if (navigationBean == null) {
            return;
        }
        Log.d("JsHomeInteration ", "openNavigation params:" + navigationBean.toString());
        listener.openNavigation(navigationBean);
    }

    @JavascriptInterface
    public void call(String params) {
        try {
            // Expects {"params":{"phoneNumber":"..."}}; a missing key throws JSONException, and no
            // call is placed.
            JSONObject jsonObject = new JSONObject(params);
            JSONObject object = jsonObject.getJSONObject("params");
            listener.call(object.getString("phoneNumber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getAppVersion() {
        listener.getAppVersion();
    }

    @JavascriptInterface
    public void gotoAppStore() {
        listener.gotoAppStore();
    }
}

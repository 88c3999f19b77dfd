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

/**
 * Methods the home page calls as JavaScript; each forwards to HomeListener, on the WebView's
 * bridge thread and not the main thread.
 */
public class JsHomeInterface {
    private Context context;
    private HomeListener listener;

    public JsHomeInterface(Context context, HomeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @JavascriptInterface
    public void getUserInfo() {
        String userId = UserDataBean.getInstance().getUserUid();
        // The uid is inserted unescaped into the JSON handed to showResult.
        String json = "{\"data\":{\"uid\":\"" + userId + "\"}}";
        listener.showResult(json);
    }

    @JavascriptInterface
    public void tunedUpPayment(String payInfo) {
        Log.d("payInfo", "payInfo:" + payInfo);
        // A null or blank payInfo makes fromJson return null, and getPayInfo then throws.
        PayInfoBean bean = new Gson().fromJson(payInfo, PayInfoBean.class);
        listener.showPayInfo(bean.getPayInfo());
    }

    @JavascriptInterface
    public void nativeJump(String params) {
        listener.showJump(params);
    }

    @JavascriptInterface
    public void upLoadPicture(String params) {
        listener.showPhotoUrl(new Gson().fromJson(params, PhotoUrlBean.class));
    }

    @JavascriptInterface
    public void scan() {
        listener.scanCode();
    }

    @JavascriptInterface
    public void nativeAjax(String params) {
        Log.d("params", "params:" + params);
        listener.showAjaxResult(params);
    }

    @JavascriptInterface
    public void navigation() {
        Log.d("JsHomeInteration ", "navigation params");
        listener.getLatLng();
    }

    @JavascriptInterface
    public void changeWebUrl(String params) {
        Log.d("JsHomeInteration ", "changeWebUrl params:" + params);
        // Gson gives null for a null or empty string, and jumpUrl receives it as it is.
        ChangeWebUrlBean changeWebUrlBean = new Gson().fromJson(params, ChangeWebUrlBean.class);
        listener.jumpUrl(changeWebUrlBean);
    }

    @JavascriptInterface
    public void openNavigation(String params) {
        NavigationBean navigationBean = new Gson().fromJson(params, NavigationBean.class);
        // toString is called before the null check that never happens, so an empty params throws
        // here.
        Log.d("JsHomeInteration ", "openNavigation params:" + navigationBean.toString());
        listener.openNavigation(navigationBean);
    }

    @JavascriptInterface
    public void call(String params) {
        // Expects {"params":{"phoneNumber":...}}; bad JSON is only logged.
        try {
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

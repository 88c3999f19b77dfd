/*
 * Bridges the payment-result page's JavaScript calls to a PayResultListener. nativeJump and call
 * each pull one field out of a {"params":{...}} object with org.json. tunedUpPayment maps its
 * argument to a PayInfoBean with Gson and passes on only its payInfo.
 */
package com.milevia.tyt.jsInterface;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.milevia.tyt.bean.PayInfoBean;
import com.milevia.tyt.jsInterface.listener.PayResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsPayResultInterface {
    private PayResultListener listener;

    public JsPayResultInterface(PayResultListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void nativeJump(String params) {
        try {
            // {"params":{"event":"home"}} passes "home"; because the catch takes any Exception, a
            // null argument or a missing key is only printed.
            JSONObject jsonObject = new JSONObject(params);
            JSONObject object = jsonObject.getJSONObject("params");
            listener.nativeJump(object.getString("event"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void tunedUpPayment(String payInfo) {
        Log.d("payInfo", "payInfo:" + payInfo);
        // As in JsHomeInterface, an empty payInfo pays nothing.
        PayInfoBean bean = new Gson().fromJson(payInfo, PayInfoBean.class);
        if (bean == null) {
            return;
        }
        listener.showPayInfo(bean.getPayInfo());
    }

    @JavascriptInterface
    public void call(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONObject object = jsonObject.getJSONObject("params");
            // Same shape and failure handling as JsHomeInterface.call.
            listener.call(object.getString("phoneNumber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Exposes three JavaScript-callable methods for the login page, each forwarding unchanged to a
 * GetResultListener; nativeAjax hands the page's raw request string to showResult.
 */
package com.milevia.tyt.jsInterface;

import android.webkit.JavascriptInterface;

import com.milevia.tyt.jsInterface.listener.GetResultListener;

public class JsLoginInterface {
    private GetResultListener listener;

    public JsLoginInterface(GetResultListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void nativeAjax(String params) {
        listener.showResult(params);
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

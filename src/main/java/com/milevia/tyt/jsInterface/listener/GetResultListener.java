/*
 * Callbacks for a result string, app version lookup and store navigation.
 */
package com.milevia.tyt.jsInterface.listener;

/**
 * description: java事件监听接口类
 */
public interface GetResultListener {

    void showResult(String result);

    void getAppVersion();

    void gotoAppStore();
}

/*
 * Callbacks that TitleWebViewDockerActivity implements and passes, together with itself, to the
 * JsHomeInterface object it registers on its WebView. They cover payment, page jumps, ajax
 * proxying, photo, scan, navigation, location, dialing and app version requests.
 */
package com.milevia.tyt.jsInterface.listener;

import com.milevia.tyt.bean.ChangeWebUrlBean;
import com.milevia.tyt.bean.NavigationBean;
import com.milevia.tyt.bean.PayInfoBean;
import com.milevia.tyt.bean.PhotoUrlBean;

/**
 * description: java事件监听接口类
 */
public interface HomeListener {

    void showResult(String result);

    void showPayInfo(PayInfoBean.PayBean result);

    void showJump(String result);

    void showAjaxResult(String result);

    void showPhotoUrl(PhotoUrlBean result);

    void scanCode();

    void jumpUrl(ChangeWebUrlBean result);

    void openNavigation(NavigationBean result);

    void getLatLng();

    void call(String phone);

    void getAppVersion();

    void gotoAppStore();
}

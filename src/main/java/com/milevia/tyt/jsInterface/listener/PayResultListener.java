/*
 * Callbacks for dialing with a string, a native jump with data, and payment details.
 */
package com.milevia.tyt.jsInterface.listener;

import com.milevia.tyt.bean.PayInfoBean;

/**
 * description: java事件监听接口类
 */
public interface PayResultListener {

    void call(String result);

    void nativeJump(String data);

    void showPayInfo(PayInfoBean.PayBean result);
}

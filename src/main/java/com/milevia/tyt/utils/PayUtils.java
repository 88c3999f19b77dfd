/*
 * Starts WeChat or Alipay payments and reports the outcome to a Handler. Each pay method stores
 * the caller's Handler and the payment bean in static fields, so only the most recent call's
 * Handler receives messages. sendPaidMessage posts a Message whose what is the pay type code and
 * whose obj is the stored bean. Alipay runs its blocking payV2 call on a new thread and reports
 * through sendPaidMessage with PAY_BY_ALI.
 */
package com.milevia.tyt.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.milevia.tyt.bean.PayInfoBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

/**
 * 功能:支付工具类
 */
public class PayUtils {
    //微信支付
    public static int PAY_BY_WX = 0x000B;
    //阿里支付
    public static int PAY_BY_ALI = 0x0001;

    //主handle
    private static Handler PAIDHANDLER = null;
    /**
     * Sent as the message object, so receivers get the bean of the latest payment, not the result
     * text.
     */
    private static PayInfoBean.PayBean PAYBEAN;

    /**
     * 给程序发送支付结束消息
     */
    public static void sendPaidMessage(int what, String result) {
        // Nothing is sent until one of the pay methods has stored a Handler.
        if (PAIDHANDLER == null) {
            return;
        }
        Message message = new Message();
        message.what = what;
        message.obj = PAYBEAN;
        PAIDHANDLER.sendMessage(message);
    }

    //微信支付的启动
    public static void payWeChat(Handler handler, IWXAPI msgApi, PayInfoBean.PayBean payBean) {
        // Stored before sending so that a later sendPaidMessage reaches this handler with this
        // bean.
        PAIDHANDLER = handler;
        PAYBEAN = payBean;
        PayReq request = new PayReq();
        request.appId = payBean.getAppid();
        request.partnerId = payBean.getMch_id();
        request.prepayId = payBean.getPrepay_id();
        request.packageValue = payBean.getPackageName();
        request.nonceStr = payBean.getNonce_str();
        request.timeStamp = payBean.getTimeStamp();
        request.sign = payBean.getSign();
        request.checkArgs();
        msgApi.sendReq(request);
    }

    //支付宝的启动
    public static void payAliPay(Handler handler, PayTask payTask, PayInfoBean.PayBean payBean) {
        // Handler and bean are stored even when the checks below return early without paying.
        PAIDHANDLER = handler;
        PAYBEAN = payBean;
        if (payBean == null) {
            return;
        }
        if (TextUtils.isEmpty(payBean.getAlipay_order_string())) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes in Alipay, which is why it runs on its own
                // thread.
                Map<String, String> result = payTask.payV2(payBean.getAlipay_order_string(), true);
                String resultStatus = "0";
                // Only resultStatus "9000" maps to "1"; any other code, or a missing one, maps to
                // "0".
                if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                    resultStatus = "1";
                }
                sendPaidMessage(PAY_BY_ALI, resultStatus);
            }
        }.start();
    }
}

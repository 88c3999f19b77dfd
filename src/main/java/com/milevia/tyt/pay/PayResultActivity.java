/*
 * Hosts a WebView payment page and registers this activity with its JavaScript under the name
 * "app", so the page can ask to close, to start a WeChat or Alipay payment, or to open the dialer.
 * Payment results come back as messages on paidHandler, which closes this screen if the activity
 * manager still holds one and opens a fresh instance that loads the result's redirect URL. Leaving
 * through the page's jumpBack event, or through back with no web history, first sends the
 * PAY_RESULT_FINISH_NOTIFY broadcast. initView sets up the WebView before initData loads the "url"
 * extra.
 */
package com.milevia.tyt.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.azhon.basic.base.BaseNoModelActivity;
import com.azhon.basic.utils.ActivityUtil;
import com.milevia.tyt.R;
import com.milevia.tyt.bean.PayInfoBean;
import com.milevia.tyt.databinding.ActivityPayResultBinding;
import com.milevia.tyt.jsInterface.JsPayResultInterface;
import com.milevia.tyt.jsInterface.listener.PayResultListener;
import com.milevia.tyt.utils.PayUtils;
import com.milevia.tyt.utils.WebViewUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/****
 * 支付宝与微信支付时的h5页面
 */
public class PayResultActivity extends BaseNoModelActivity<ActivityPayResultBinding> implements PayResultListener {

    /**
     * WeChat API handle created in initData and passed to PayUtils.payWeChat.
     */
    private IWXAPI msgApi;
    /**
     * Alipay task bound to this activity and passed to PayUtils.payAliPay.
     */
    private PayTask payTask;

    @Override
    protected int onCreate() {
        return R.layout.activity_pay_result;
    }

    @Override
    protected void initView() {
        //设置webview相关信息
        WebViewUtil.setWebView(dataBinding.webView);
        //增加js接口
        dataBinding.webView.addJavascriptInterface(new JsPayResultInterface(this), "app");
    }

    @Override
    protected void initData() {
        //需往微信注册ID，处理微信支付相关
        msgApi = WXAPIFactory.createWXAPI(PayResultActivity.this, "YOUR_WECHAT_APP_ID", true);
        payTask = new PayTask(PayResultActivity.this);
        //接收上个界面传过来的支付信息
        String url = getIntent().getStringExtra("url");
        //加载url
        dataBinding.webView.loadUrl(url);
    }

    /**
     * 发现js调用原生方法了
     * @param event 具体事件或调用
     */
    @Override
    public void nativeJump(String event) {
        // Only "jumpBack", in any letter case, is handled; every other event is ignored.
        if(event.equalsIgnoreCase("jumpBack")){
            setResult();//发广播
            finish();
        }
    }

    /**
     * h5调用原生，要求使用支付宝或者微信支付
     * @param payBean （类型，支付信息）
     */
    @Override
    public void showPayInfo(PayInfoBean.PayBean payBean) {
        // Any type other than "wechat" is routed to Alipay.
        if (payBean.getType().equalsIgnoreCase("wechat")) {
            //微信支付
            PayUtils.payWeChat(paidHandler,msgApi, payBean);
        } else {
            //支付宝支付
            PayUtils.payAliPay(paidHandler, payTask, payBean);
        }
    }

    /**
     * h5打电话
     * @param phone 电话号码
     */
    @Override
    public void call(String phone) {
        Intent phoneIntent = new Intent(
                Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    /**
     * Receives payment results posted by PayUtils; msg.obj is read as a PayBean whose redirect URL
     * becomes the "url" extra of the new screen.
     */
    private Handler paidHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //接收支付结果信息
            PayInfoBean.PayBean payResult = (PayInfoBean.PayBean) msg.obj;
            //如果在activity管理器里找到了PayResultActivity，则关闭
            if (ActivityUtil.getInstance().containsActivity(PayResultActivity.class)) {
                finish();
            }
            //重新进入PayResultActivity界面，加载支付返回的跳转地址
            startActivity(new Intent(context, PayResultActivity.class)
                    .putExtra("url", payResult.getRedirect_url()));
        }
    };


    @Override
    public void onBackPressed() {
        // Every exit path sends the broadcast before the default back handling; a back press with
        // web history only moves the page back.
        if(dataBinding.webView != null){
            if(dataBinding.webView.canGoBack()){
                dataBinding.webView.goBack();
            }else {
                setResult();
                super.onBackPressed();
            }
        }else {
            setResult();
            super.onBackPressed();
        }
    }

    private void setResult() {
        // Receivers listen for this action to learn that the payment page has closed.
        Intent intent = new Intent("com.milevia.tyt.PAY_RESULT_FINISH_NOTIFY");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is cleared after the base teardown has run.
        WebViewUtil.clearWebView(dataBinding.webView);
    }
}

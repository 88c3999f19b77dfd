package com.milevia.tyt;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.jsInterface.JsHomeInterface;
import com.milevia.tyt.jsInterface.JsPayResultInterface;
import com.milevia.tyt.pay.PayResultActivity;
import com.milevia.tyt.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestBase {

    private String redirect() {
        return backend.baseUrl() + "pay/result.html";
    }

    private JsHomeInterface homePage() {
        UserDataBean.getInstance().setVersion("1.0.0");
        UserDataBean.getInstance().setDirPath("/data/h5/");
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.HOME));
        return (JsHomeInterface) shadowOf((WebView) home.findViewById(R.id.webView)).getJavascriptInterface("app");
    }

    private Intent waitForStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void alipayRunsPayTaskThenOpensResultPage() throws Exception {
        homePage().tunedUpPayment("{\"payInfo\":{\"type\":\"alipay\",\"alipay_order_string\":\"app_id=x&sign=y\",\"redirect_url\":\"" + redirect() + "\"}}");
        Intent result = waitForStarted();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(redirect(), result.getStringExtra("url"));
    }

    @Test
    public void wechatResultFromEntryActivityOpensResultPage() throws Exception {
        homePage().tunedUpPayment("{\"payInfo\":{\"type\":\"wechat\",\"appid\":\"wx1\",\"mch_id\":\"m1\",\"prepay_id\":\"p1\","
                + "\"package\":\"Sign=WXPay\",\"nonce_str\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"s1\",\"redirect_url\":\"" + redirect() + "\"}}");
        idle();
        // WeChat answers through the entry activity that its SDK names.
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        Intent result = waitForStarted();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(redirect(), result.getStringExtra("url"));
    }

    private PayResultActivity resultPage() {
        return launch(PayResultActivity.class, new Intent(app, PayResultActivity.class).putExtra("url", redirect()));
    }

    private static JsPayResultInterface bridge(PayResultActivity activity) {
        return (JsPayResultInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("app");
    }

    private boolean payResultBroadcastSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return !sent.isEmpty() && "com.milevia.tyt.PAY_RESULT_FINISH_NOTIFY".equals(sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void resultPageBackSendsBroadcastAndCloses() {
        PayResultActivity page = resultPage();
        assertEquals(redirect(), lastUrl(page.findViewById(R.id.webView)));
        bridge(page).nativeJump("{\"params\":{\"event\":\"jumpBack\"}}");
        assertTrue(payResultBroadcastSent());
        assertTrue(page.isFinishing());

        shadowOf(app).clearBroadcastIntents();
        PayResultActivity second = resultPage();
        shadowOf((WebView) second.findViewById(R.id.webView)).setCanGoBack(true);
        second.onBackPressed();
        assertTrue(!second.isFinishing() && !payResultBroadcastSent());
        shadowOf((WebView) second.findViewById(R.id.webView)).setCanGoBack(false);
        second.onBackPressed();
        assertTrue(second.isFinishing() && payResultBroadcastSent());
    }

    @Test
    public void resultPagePaysAgainAndCalls() throws Exception {
        PayResultActivity page = resultPage();
        bridge(page).tunedUpPayment("");
        idle();
        assertTrue(nextStarted() == null && !page.isFinishing());
        bridge(page).tunedUpPayment("{\"payInfo\":{\"type\":\"alipay\",\"alipay_order_string\":\"app_id=x\",\"redirect_url\":\"" + redirect() + "?status=1\"}}");
        Intent again = waitForStarted();
        assertEquals(redirect() + "?status=1", again.getStringExtra("url"));
        assertTrue(page.isFinishing());

        bridge(resultPage()).call("{\"params\":{\"phoneNumber\":\"10086\"}}");
        assertEquals("tel:10086", nextStarted().getDataString());
    }
}

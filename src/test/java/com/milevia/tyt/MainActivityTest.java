/*
 * Tests the payment screen. Tapping tv_text sends a WeChat unified order to
 * MainViewModel.unifiedOrderUrl, which the test points at the backend, and the test recomputes the
 * order's signature. MapUtil.pull2xml reads the prepay fields from a reply. Tapping tv_ali ends in
 * a toast starting with "Failed".
 */
package com.milevia.tyt;

import android.content.Intent;

import com.milevia.tyt.bean.PayXmlBean;
import com.milevia.tyt.main.MainActivity;
import com.milevia.tyt.main.MainViewModel;
import com.milevia.tyt.utils.Constant;
import com.milevia.tyt.utils.MapUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void wechatOrderIsSignedAndSentToUnifiedOrder() throws Exception {
        // This field is static, so it is set before launch and stays set for the rest of the
        // class.
        MainViewModel.unifiedOrderUrl = backend.baseUrl() + "pay/unifiedorder";
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_text).performClick();
        idleUntil(() -> String.valueOf(backend.lastRequest()).startsWith("POST /pay/unifiedorder"));
        // The first wait ends once the order is sent, and idle then lets the screen finish
        // handling the reply.
        idle();
        TreeMap<String, String> sent = new TreeMap<>();
        // Each match is one <tag>value</tag> pair, and the backreference \1 makes the closing tag
        // match the opening one. The TreeMap keeps the fields sorted by name.
        Matcher field = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(backend.lastRequest());
        while (field.find()) {
            sent.put(field.group(1), field.group(2));
        }
        String sign = sent.remove("sign");
        assertEquals(Constant.WE_APPID, sent.get("appid"));
        // The sign must equal the upper-case MD5 of the remaining fields, formatted by MapUtil,
        // with "&key=" and API_KEY appended.
        assertEquals(MapUtil.md5(MapUtil.formatParameters(sent) + "&key=" + Constant.API_KEY).toUpperCase(), sign);
    }

    @Test
    public void unifiedOrderReplyGivesThePrepayFields() throws Exception {
        // Values are read both from CDATA sections and from plain text, since sub_mch_id and
        // nonce_str are plain.
        PayXmlBean reply = MapUtil.pull2xml(new ByteArrayInputStream(("<xml><return_code><![CDATA[SUCCESS]]></return_code>"
                + "<sub_appid><![CDATA[wx2]]></sub_appid><sub_mch_id>m2</sub_mch_id><nonce_str>n2</nonce_str>"
                + "<prepay_id><![CDATA[wx201410272009395522657a690389285100]]></prepay_id></xml>").getBytes("UTF-8")));
        assertEquals("wx2", reply.getSub_appid());
        assertEquals("m2", reply.getSub_mch_id());
        assertEquals("n2", reply.getNonce_str());
        assertEquals("wx201410272009395522657a690389285100", reply.getPrepay_id());
    }

    @Test
    public void alipayAnswersUnpaidAndScreenSaysSo() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_ali).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed"));
    }
}

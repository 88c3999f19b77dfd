/*
 * Shows two buttons that start a WeChat Pay or an Alipay payment through MainViewModel and reacts
 * to the view model's two LiveData streams. Each string from getResult is treated as a WeChat
 * order reply in XML. goToPay parses it into a PayXmlBean, builds a PayReq, signs it with MD5 and
 * hands it to the WeChat client through msgApi. Each map from getAlipaySign is an Alipay result
 * that is shown as a toast. goToPay depends on msgApi having been created and registered in
 * initView.
 */
package com.milevia.tyt.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.azhon.basic.base.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.bean.PayXmlBean;
import com.milevia.tyt.databinding.ActivityMainBinding;
import com.milevia.tyt.utils.MapUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity<MainViewModel, ActivityMainBinding> {


    /**
     * WeChat API handle. It is created and registered in initView and used only by goToPay to send
     * the signed request.
     */
    private IWXAPI msgApi;

    @Override
    protected int onCreate() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // The app id passed here and the one registered on the next line must also be the appid
        // that goToPay signs, or the WeChat client rejects the request.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        TextView textView = findViewById(R.id.tv_text);
        TextView tvAliP = findViewById(R.id.tv_ali);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No payment work is done here; the request is built in goToPay when getResult
                // emits.
                viewModel.payWeChat();
            }
        });
        tvAliP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.payByAli(MainActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        // Every emitted string goes straight to goToPay as WeChat order XML.
        viewModel.getResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                goToPay(result);
            }
        });
        viewModel.getAlipaySign().observe(this, new Observer<Map<String, String>>() {
            @Override
            public void onChanged(Map<String, String> payResult) {
                // These three keys follow the standard Alipay result map; a missing key yields
                // null and is printed as "null" in the message.
                String result = payResult.get("result");
                String resultStatus = payResult.get("resultStatus");
                String memo = payResult.get("memo");
                String resultMsg = "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
                Log.e("alipayResult", "alipayResult:" + result);
                // Only status "9000" counts as success. Any other value, including null, which
                // TextUtils.equals handles, takes the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(MainActivity.this, "Success" + resultMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Toast.makeText(MainActivity.this, "Failed" + resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void goToPay(String result) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        InputStream inputStream = new ByteArrayInputStream(result.getBytes());
        PayXmlBean wxPayFromXml = null;
        try {
            wxPayFromXml = MapUtil.pull2xml(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WeChat expects the timestamp in whole seconds; for example, 1234567890123 ms becomes
        // "1234567890".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 启动微信
        PayReq request = new PayReq();
        request.appId = wxPayFromXml.getSub_appid();
        request.partnerId = wxPayFromXml.getSub_mch_id();
        request.prepayId = wxPayFromXml.getPrepay_id();
        // Fixed package value that WeChat app payment requires.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxPayFromXml.getNonce_str();
        request.timeStamp = timeStamp;
        // The lowercase keys are WeChat's signature field names. Their values must be exactly the
        // ones set on the request, so the signature covers what is sent.
        Map<String, String> signmap = new HashMap<>();
        signmap.put("appid", request.appId);
        signmap.put("partnerid", request.partnerId);
        signmap.put("prepayid", request.prepayId);
        signmap.put("package", request.packageValue);
        signmap.put("noncestr", request.nonceStr);
        signmap.put("timestamp", request.timeStamp);
        // The merchant key is appended after the joined parameters, as WeChat's MD5 signature
        // scheme requires; the order and format of the pairs come from MapUtil.formatParameters.
        String sign_str = MapUtil.formatParameters(signmap) + "&key=" + "YOUR_WECHAT_PAY_KEY";

        // WeChat compares the signature as uppercase hex.
        String sign = MapUtil.md5(sign_str).toUpperCase();
        request.sign = sign;
        // sendReq only reports whether the request reached the WeChat client, not whether the
        // payment succeeded.
        boolean isSend = msgApi.sendReq(request);
        Log.e("微信返回数据", "发送结果:" + isSend);

    }


    @Override
    protected MainViewModel initViewModel() {
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    @Override
    protected void showError(Object error) {

    }
}

/*
 * Starts two kinds of payment and publishes each result through LiveData. payWeChat builds a
 * parameter map sorted by key, adds an MD5 signature over the formatted parameters and the API
 * key, and wraps the map in flat XML. It posts that XML on an RxJava io thread and sets the raw
 * response into result on the main thread. payByAli builds a sorted request map, signs it with
 * SHA256withRSA, URL-encodes the order string and runs the Alipay PayTask on a new thread, posting
 * its result map to alipaySign. Callers observe getResult and getAlipaySign.
 */
package com.milevia.tyt.main;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.alipay.sdk.app.PayTask;
import com.azhon.basic.lifecycle.BaseViewModel;
import com.milevia.tyt.utils.Constant;
import com.milevia.tyt.utils.MapUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信与支付宝支付（商户端下单与签名）
 */
public class MainViewModel extends BaseViewModel {

    private static final String TAG = "MainViewModel";

    //微信统一下单地址
    public static String unifiedOrderUrl = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    //微信支付结果通知地址
    private static final String NOTIFY_URL = "YOUR_NOTIFY_URL";

    //统一下单返回的xml
    private MutableLiveData<String> result = new MutableLiveData<>();

    //支付宝支付结果
    private MutableLiveData<Map<String, String>> alipaySign = new MutableLiveData<>();

    /**
     * 微信统一下单，返回的xml交给getResult()
     */
    public void payWeChat() {
        // A TreeMap keeps the keys in ascending order, and both the signed string and the XML
        // element order follow it.
        Map<String, String> map = new TreeMap<>();
        map.put("appid", Constant.WE_APPID);
        map.put("mch_id", Constant.M_CHID);
        map.put("sub_appid", Constant.WE_SUB_APPID);
        map.put("sub_mch_id", Constant.SUB_CHID);
        // A random UUID with its dashes removed gives a 32-character hex nonce.
        map.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        map.put("body", "停车缴费");
        // The current time in epoch milliseconds becomes the trade number.
        map.put("out_trade_no", String.valueOf(System.currentTimeMillis()));
        map.put("total_fee", "1");
        map.put("spbill_create_ip", "127.0.0.1");
        map.put("notify_url", NOTIFY_URL);
        map.put("trade_type", "APP");
        // The sign entry is added only after hashing, so it is not part of its own input; the hash
        // covers formatParameters' output with "&key=" and the API key appended, and the result is
        // uppercased.
        String sign = MapUtil.md5(MapUtil.formatParameters(map) + "&key=" + Constant.API_KEY).toUpperCase();
        map.put("sign", sign);

        // Each entry becomes <key>value</key> in TreeMap order, sign included; values are inserted
        // unescaped, so they must contain no XML special characters.
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            xml.append("<").append(entry.getKey()).append(">")
                    .append(entry.getValue())
                    .append("</").append(entry.getKey()).append(">");
        }
        xml.append("</xml>");

        // Builds a new client on each call, setting only the read timeout, in seconds, from
        // Constant.TIME_OUT.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constant.TIME_OUT, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString());
        Request request = new Request.Builder()
                .url(unifiedOrderUrl)
                .post(body)
                .build();
        Disposable subscribe = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // execute blocks, which is why the Observable subscribes on the io scheduler; any
                // exception it throws goes to the error consumer.
                Response response = okHttpClient.newCall(request).execute();
                emitter.onNext(response.body().string());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String xmlResult) throws Exception {
                        // This runs on the main thread, so setValue is allowed here.
                        result.setValue(xmlResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and result keeps its previous value.
                        Log.e(TAG, "微信统一下单失败，" + throwable.getMessage());
                    }
                });
        // Registered with the base view model so the request can be disposed together with it.
        addDisposable(subscribe);
    }

    /**
     * 支付宝支付：拼装并签名订单，在子线程调起支付，结果交给getAlipaySign()
     */
    public void payByAli(Activity activity) {
        // The sorted order matters twice: both the signed string and the encoded order string
        // iterate over this map.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", Constant.ALI_APPID);
        params.put("method", Constant.ALI_CONTENT);
        params.put("charset", "utf-8");
        params.put("sign_type", "RSA2");
        // The timestamp is formatted with the device's default time zone and locale.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        params.put("version", "1.0");
        params.put("biz_content", bizContent());

        // The signature covers the unencoded parameters while the order string carries URL-encoded
        // values; sign is appended last, so it is not part of what is signed.
        String sign = sign(MapUtil.formatParameters(params));
        final String orderInfo = buildOrder(params) + "&sign=" + encode(sign);

        // payV2 blocks until the payment UI returns, so it runs on a plain background thread
        // instead of the caller's thread.
        new Thread() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> payResult = payTask.payV2(orderInfo, true);
                // postValue is used because this code runs off the main thread.
                alipaySign.postValue(payResult);
            }
        }.start();
    }

    //订单内容
    private String bizContent() {
        JSONObject biz = new JSONObject();
        try {
            // Every put uses a non-null key and value, so the JSONException branch is not
            // expected; if it were taken, the object would be returned as far as it had been
            // filled.
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", "0.01");
            biz.put("subject", "停车缴费");
            // As in the WeChat order, the trade number is the current time in epoch milliseconds.
            biz.put("out_trade_no", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return biz.toString();
    }

    //参数按key排序，值做URL编码
    private String buildOrder(Map<String, String> params) {
        StringBuilder order = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair except the first; for example, {a=1, b=x y}
            // yields a=1&b=x+y.
            if (order.length() > 0) {
                order.append("&");
            }
            order.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return order.toString();
    }

    /**
     * RSA2（SHA256withRSA）签名，私钥无法解析时返回空串
     */
    private String sign(String content) {
        try {
            // The key constant is Base64 text of a PKCS#8 key; any error while parsing it or
            // signing goes to the catch.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(Constant.API_PRIVATE, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line, which encode then URL-escapes.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "支付宝签名失败，" + e.getMessage());
            // With an empty string, payByAli still goes on and appends sign= with no value.
            return "";
        }
    }

    private String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so the catch that returns the raw value
            // should not be reached.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Observers receive the raw unified-order XML; nothing here parses it.
     */
    public MutableLiveData<String> getResult() {
        return result;
    }

    /**
     * Holds the map that payV2 returned; it has no value until the first Alipay payment finishes.
     */
    public MutableLiveData<Map<String, String>> getAlipaySign() {
        return alipaySign;
    }
}

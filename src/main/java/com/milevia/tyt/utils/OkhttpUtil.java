package com.milevia.tyt.utils;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络获取
 */
public class OkhttpUtil {

    //公共的请求方法
    public static String[] getResult(String data) {
        // Runs synchronously and blocks, so call it off the main thread. The input must have the
        // shape {"params":{"type","url","event","param"}}. It returns {body, "true"} for any HTTP
        // status and {"", "false"} when the input lacks a key or the call throws.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constant.TIME_OUT, TimeUnit.SECONDS)
                .build();
        String type = "";
        String url = "";
        JSONObject param = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject params = jsonObject.getJSONObject("params");
            type = params.getString("type");
            url = params.getString("url");
            // Only the presence of "event" is checked. A missing key throws here, before param is
            // read.
            params.getString("event");
            param = params.getJSONObject("param");
        } catch (JSONException e) {
            e.printStackTrace();
            return new String[]{"", "false"};
        }
        Request request = null;
        //GET请求的网络处理
        if (type.equalsIgnoreCase("GET")) {
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        } else if (type.equalsIgnoreCase("POST")) {  //POST请求的网络处理
            Log.d("params", "param:" + param.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), param.toString());
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        }
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            return new String[]{response.body().string(), "true"};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"", "false"};
        }
    }

}

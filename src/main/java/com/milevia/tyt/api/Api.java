/*
 * Wraps a Retrofit client that uses Gson for bodies and RxJava2 Observables for calls. getInstance
 * keeps one shared instance and rebuilds it whenever TytApplication.serverBaseUrl differs from the
 * url it was built with. version posts the given body to version/check.do relative to that base.
 */
package com.milevia.tyt.api;

import com.milevia.tyt.TytApplication;
import com.milevia.tyt.setting.bean.VersionResultBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务器接口，地址为TytApplication.serverBaseUrl（须以/结尾）
 */
public class Api {

    private static Api instance;

    /**
     * Stored so that getInstance can tell whether the server address has changed.
     */
    private final String baseUrl;
    private final ApiService service;

    private Api(String baseUrl) {
        this.baseUrl = baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    // 服务器地址改变后重新创建
    public static synchronized Api getInstance() {
        // An Api obtained earlier keeps its old base url; only later getInstance calls see the new
        // address.
        if (instance == null || !instance.baseUrl.equals(TytApplication.serverBaseUrl)) {
            instance = new Api(TytApplication.serverBaseUrl);
        }
        return instance;
    }

    // 版本检查
    public Observable<VersionResultBean> version(RequestBody body) {
        return service.version(body);
    }

    interface ApiService {

        @POST("version/check.do")
        Observable<VersionResultBean> version(@Body RequestBody body);
    }
}

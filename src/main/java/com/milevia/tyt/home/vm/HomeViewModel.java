/*
 * Uploads a local picture and publishes the server's reply through LiveData. getPhotoResult
 * Base64-encodes the image at path through BitmapUtil and posts it as JSON, with the current
 * user's uid and a millisecond timestamp as its name, to photoUriPath. The blocking OkHttp call
 * runs on the io scheduler, and the parsed ImagePathBean is set into result on the main thread.
 * Observers obtain that LiveData from getResult. Each subscription is handed to addDisposable.
 */
package com.milevia.tyt.home.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.azhon.basic.lifecycle.BaseViewModel;
import com.google.gson.Gson;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.bean.ImagePathBean;
import com.milevia.tyt.utils.BitmapUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// 更改图片
public class HomeViewModel extends BaseViewModel {
    /**
     * Written only through setValue on the main thread.
     */
    private MutableLiveData<ImagePathBean> result = new MutableLiveData<>();

    public void getPhotoResult(Context context, String photoUriPath, String path) {
        String uid = UserDataBean.getInstance().getUserUid();
        // The millisecond clock as a decimal string serves as the image name.
        String imageName = System.currentTimeMillis() + "";
        String imageData = BitmapUtil.imageToBase64(path);
        String json = "{\"uid\":\"" + uid + "\",\"image_name\":\"" + imageName + "\",\"image_data\":" + "\""+imageData+"\""+ "}";
        // Only the read timeout is set, to 10 seconds; connect and write keep OkHttp's defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(photoUriPath)
                .post(body)
                .build();
        //创建Call对象
        Call call = okHttpClient.newCall(request);
        Disposable subscribe = Observable.create(new ObservableOnSubscribe<ImagePathBean>() {
            @Override
            public void subscribe(ObservableEmitter<ImagePathBean> emitter) throws Exception {
                // execute blocks, which is why subscribeOn moves this to Schedulers.io().
                Response response = call.execute();
                String data = response.body().string();
                // Gson returns null for an empty body, and RxJava 2 turns onNext(null) into a
                // NullPointerException error, so an empty reply ends in the error consumer.
                ImagePathBean imagePathBean = new Gson().fromJson(data, ImagePathBean.class);
                // One value is emitted and onComplete is never called.
                emitter.onNext(imagePathBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ImagePathBean>() {
                    @Override
                    public void accept(ImagePathBean imagePathBean) throws Exception {
                        // observeOn puts this on the main thread, where setValue is required.
                        result.setValue(imagePathBean);
                    }
                }, new Consumer<Throwable>() {
                    // Network, HTTP-body and parse errors land here, and result keeps its previous
                    // value.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        addDisposable(subscribe);
    }

    /**
     * Returns the mutable instance itself, so holders can also set values.
     */
    public MutableLiveData<ImagePathBean> getResult() {
        return result;
    }
}

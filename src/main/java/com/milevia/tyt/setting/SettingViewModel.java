/*
 * Runs the version check: it builds a JSON body holding the fixed app_version "V2.0.4" and the
 * stored version, posts it through Api.version on the io scheduler, and handles the reply on the
 * main thread. For code "200" it stores the returned version (only if non-empty) and app_version
 * in UserDataBean, then publishes the data to result for SettingActivity to observe. Other codes
 * and request errors are only logged.
 */
package com.milevia.tyt.setting;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.azhon.basic.lifecycle.BaseViewModel;
import com.milevia.tyt.api.Api;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.setting.bean.VersionResultBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingViewModel extends BaseViewModel {

    private static final String TAG = "SettingViewModel";
    /**
     * Observed by SettingActivity.initData; set only on a "200" reply.
     */
    private MutableLiveData<VersionResultBean.DataBean> result = new MutableLiveData<>();

    public void getVersion() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_version", "V2.0.4");
            jsonObject.put("version", UserDataBean.getInstance().getVersion(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "参数：" + jsonObject.toString());

        // The body is sent with an application/json content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Disposable disposable = Api.getInstance().version(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VersionResultBean>() {
                    @Override
                    public void accept(VersionResultBean bean) throws Exception {
                        if ("200".equalsIgnoreCase(bean.getCode())) {
                            VersionResultBean.DataBean versionBean = bean.getData();
                            Log.e(TAG, versionBean.toString());
                            // An empty version leaves the previously stored one in place, while
                            // app_version is stored unconditionally.
                            if (!TextUtils.isEmpty(versionBean.getVersion())) {
                                UserDataBean.getInstance().setVersion(versionBean.getVersion());
                            }
                            UserDataBean.getInstance().setAppVersion(versionBean.getApp_version());
                            // setValue is called on the main thread because of
                            // observeOn(mainThread).
                            result.setValue(versionBean);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("TAG", "请求版本更新接口失败，" + throwable.getMessage());
                    }
                });
        // Hands the subscription to BaseViewModel's disposable tracking.
        addDisposable(disposable);
    }

    public MutableLiveData<VersionResultBean.DataBean> getResult() {
        return result;
    }
}

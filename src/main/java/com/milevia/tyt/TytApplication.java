/*
 * Application entry point that holds the server addresses and the image cache path, and keeps a
 * static instance. In onCreate it sets up the request helper, the cache folder, JPush and the
 * WeChat API before marking itself initialized.
 */
package com.milevia.tyt;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.milevia.tyt.util.RequestHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class TytApplication extends Application {

	/**
	 * Endpoint paths are appended to this base, e.g. register/expiredVerification.do in
	 * BaseActivity.
	 */
	public static String serverBaseUrl = "http://api.example/BackgroundApp/";

	public static String parkingLocationUrl = "http://api.example/BackgroundAppExtend/parkingLocation/fetchByBox.do";

	public static final String imageCachePath = Environment.getExternalStorageDirectory() + File.separator + "XingBei"
			+ File.separator + "imgs";

	static TytApplication instance;

	private boolean initialized = false;

	static Handler messageHandler = new MessageHandler();

	static TagAliasCallback tagAliasCallback = new TagAliasCallbackImpl();

	private IWXAPI wxApi;

	/**
	 * Resumes JPush on the stored instance, so onCreate must already have run; then it queues
	 * message 1 carrying userId for MessageHandler.
	 */
	public static void resumePushAndNotify(String userId) {
		// 恢复JPush推送
		JPushInterface.resumePush(instance);
		messageHandler.sendMessage(messageHandler.obtainMessage(1, userId));
	}

	public TytApplication() {
		super();
	}

	public static TytApplication getInstance() {
		if (instance == null) {
			instance = new TytApplication();
		}
		return instance;
	}

	private void initSdks() {
		RequestHelper.init(this);
		// 创建图片缓存文件夹
		File folder = new File(TytApplication.imageCachePath);
		// mkdirs also creates any missing parent folders; its result is not checked.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		JPushInterface.init(this);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Logs whether registerApp accepted the app id.
		Log.e("wxapi register", "微信注册" + wxApi.registerApp("YOUR_WECHAT_APP_ID"));
	}

	public IWXAPI getWxApi() {
		return wxApi;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void onCreate() {
		Log.e("应用启动", "应用启动");
		super.onCreate();
		if (instance == null) {
			instance = this;
		}
		initSdks();
		// Set only after initSdks returns, so isInitialized stays false while the SDKs are still
		// starting.
		initialized = true;
	}

}

/*
 * Loads a local home page into a WebView and serves as the native side of its JavaScript bridge.
 * JsHomeInterface forwards page requests to the HomeListener methods here: pay, scan, pick photos,
 * locate, dial, navigate and run HTTP requests. Answers go back by posting calls to named
 * JavaScript callbacks on the WebView. A photo goes from camera or album to crop, then is saved
 * and uploaded through HomeViewModel, whose LiveData feeds showImageResult. A pay-result
 * broadcast, registered in initData and removed in onDestroy, makes the page call refresh(), while
 * load errors drive an error overlay with a spinning refresh icon.
 */
package com.milevia.tyt.home.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import com.alipay.sdk.app.PayTask;
import com.azhon.basic.base.BaseFragment;
import com.milevia.tyt.R;
import com.milevia.tyt.bean.ChangeWebUrlBean;
import com.milevia.tyt.bean.NavigationBean;
import com.milevia.tyt.bean.PayInfoBean;
import com.milevia.tyt.bean.PhotoUrlBean;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.databinding.ActivityLoginBinding;
import com.milevia.tyt.home.bean.ImagePathBean;
import com.milevia.tyt.home.vm.HomeViewModel;
import com.milevia.tyt.jsInterface.JsHomeInterface;
import com.milevia.tyt.jsInterface.listener.HomeListener;
import com.milevia.tyt.main.TitleWebViewDockerActivity;
import com.milevia.tyt.pay.PayResultActivity;
import com.milevia.tyt.setting.SettingActivity;
import com.milevia.tyt.utils.AMapUtil;
import com.milevia.tyt.utils.AppUtils;
import com.milevia.tyt.utils.BitmapUtil;
import com.milevia.tyt.utils.GPSUtils;
import com.milevia.tyt.utils.NetworkUtil;
import com.milevia.tyt.utils.OkhttpUtil;
import com.milevia.tyt.utils.PayUtils;
import com.milevia.tyt.utils.PermissionUtil;
import com.milevia.tyt.utils.PhotoUtil;
import com.milevia.tyt.utils.WebViewUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * Answers both the bridge callbacks and WebView load errors; the binding is the activity_login
 * one, which supplies the webView, error and main views used throughout.
 */
public class HomeFragment extends BaseFragment<HomeViewModel, ActivityLoginBinding> implements HomeListener, WebViewUtil.OnErrorListener {

    //选择相册的requestCode
    private int ALBUM_REQUEST_CODE = 1;

    //相机的requestCode
    private int CAMERA_REQUEST_CODE = 2;

    //剪裁的requestCode
    private int CROP_REQUEST_CODE = 3;

    //h5获取图片的url
    private String photoUriPath = "";

    /**
     * Last user-info string received by showResult.
     */
    private String result = "";

    /**
     * Crop output file, created fresh on each camera or album return and read back when the crop
     * result arrives, so a crop result needs one of those first.
     */
    private File tempFile = null;

    /**
     * Camera output URI from PhotoUtil.fromCamera, handed to cropPhoto when the camera returns;
     * Uri.EMPTY until a capture starts.
     */
    private Uri tempUri = Uri.EMPTY;

    //图片压缩之后的bitmap
    private Bitmap photoBitmap = null;

    /**
     * Created lazily on the first showPop and reused afterwards.
     */
    private PopupWindow popWind;

    /**
     * WeChat API object built in initView and used by showPayInfo.
     */
    private IWXAPI msgApi;

    /**
     * Alipay task built in initView and used by showPayInfo.
     */
    private PayTask payTask;

    /**
     * Non-null while the refresh icon spins; cancelled and nulled by refreshDone, or one second
     * after a refresh click whose reload failed again.
     */
    private ObjectAnimator rotation;

    /**
     * Singleton obtained in initView; getLatLng reads the last fix from it.
     */
    private GPSUtils gpsUtils = null;

    private static final String TAG = "HomeFragment";

    /**
     * True from webViewState until refreshDone after a click refresh, or removeErrorView.
     */
    private boolean isShowErrorPage;

    /**
     * Set by a click on the error overlay and reset by webViewState, so a reload that fails again
     * within a second leaves it false for the delayed check.
     */
    private boolean clickRefresh = false;

    @Override
    protected int onCreate() {
        // Layout id handed to the base class.
        return R.layout.activity_login;
    }

    @Override
    protected HomeViewModel initViewModel() {
        // ViewModel scoped to this fragment.
        return ViewModelProviders.of(this).get(HomeViewModel.class);
    }

    @Override
    protected void showError(Object error) {

    }

    @Override
    protected void initView() {
        // Configures the view and reports load errors back to this fragment as its
        // OnErrorListener.
        WebViewUtil.setWebView(dataBinding.webView, this);
        gpsUtils = GPSUtils.getInstance(activity);
        msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        payTask = new PayTask(activity);
        String dirPath = UserDataBean.getInstance().getDirPath();
        dataBinding.webView.loadUrl("file://" + dirPath + "page/html/homepage.html");
        // Exposed to pages as window.app; its methods call back into this fragment.
        dataBinding.webView.addJavascriptInterface(new JsHomeInterface(context, this), "app"); //JavaScript调用Java代码
    }

    @Override
    protected void initData() {
        //支付完成广播监听
        IntentFilter filter = new IntentFilter("com.milevia.tyt.PAY_RESULT_FINISH_NOTIFY");
        // Registered on the host activity; onDestroy removes it.
        activity.registerReceiver(receiver, filter);
        // Upload responses started by doH5PhotoBack arrive here.
        viewModel.getResult().observe(this, this::showImageResult);
    }

    @Override
    public void showResult(String data) {
        result = data;
        // Bridge methods are invoked off the UI thread, so WebView calls are posted to it.
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // The data goes in as a quoted JS string, so the callback receives text rather
                // than code.
                dataBinding.webView.loadUrl("JavaScript:doUserInfoCallBack(" + toJsStringLiteral(data) + ")");
            }
        });
    }

    @Override
    public void showPayInfo(PayInfoBean.PayBean payBean) {
        // Any type other than "wechat" (case ignored) goes to Alipay; both report back through
        // paidHandler.
        if (payBean.getType().equalsIgnoreCase("wechat")) {
            PayUtils.payWeChat(paidHandler, msgApi, payBean);
        } else {
            PayUtils.payAliPay(paidHandler, payTask, payBean);
        }
    }

    @Override
    public void showJump(String data) {
        // Expects {"params":{"event":...}}; unknown events do nothing and parse errors are printed
        // and swallowed.
        try {
            JSONObject json = new JSONObject(data);
            JSONObject params = json.getJSONObject("params");
            String event = params.getString("event");
            if (event.equalsIgnoreCase("jumpSetting")) {
                startActivity(new Intent(context, SettingActivity.class));
            } else if (event.equalsIgnoreCase("jumpBack")) {
                // The fragment may already be detached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (event.equalsIgnoreCase("jumpInvoiceDetail")) {
                // For example
                // {"params":{"event":"jumpInvoiceDetail","param":{"invoiceDetailUrl":"u"}}} opens
                // u in TitleWebViewDockerActivity.
                JSONObject param = params.getJSONObject("param");
                String url = param.getString("invoiceDetailUrl");
                startActivity(new Intent(context, TitleWebViewDockerActivity.class).putExtra("url", url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPhotoUrl(PhotoUrlBean photoUrlBean) {
        // Kept so doH5PhotoBack can upload to this URL after the camera or album and crop round
        // trip.
        photoUriPath = photoUrlBean.getUrl();
        showPop();
    }

    @Override
    public void scanCode() {
        // Scanning is refused outright while offline.
        boolean available = NetworkUtil.isAvailable(this.context);
        if (!available) {
            Toast.makeText(this.context, "当前无网络，请检查网络状态后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean checkCamera = PermissionUtil.checkPermission(this.context, Manifest.permission.CAMERA);
        if (checkCamera) {
            // 10000 matches the scan branch of onActivityResult.
            startActivityForResult(new Intent(this.context, CaptureActivity.class), 10000);
        } else {
            // 20006 marks a scan request; onRequestPermissionsResult starts the scanner once
            // granted.
            PermissionUtil.requestPermission(this.activity, new String[]{Manifest.permission.CAMERA}, 20006);
        }
    }

    @Override
    public void jumpUrl(ChangeWebUrlBean param) {
        ChangeWebUrlBean.Params bean = param.getParams();
        String url = "";
        // "local" URLs are relative to page/html/ under the data directory; any other type is used
        // as given.
        if ("local".equals(bean.getUrlType())) {
            String dirPath = UserDataBean.getInstance().getDirPath();
            url = "file://" + dirPath + "page/html/" + bean.getUrl();
        } else {
            url = bean.getUrl();
        }
        // Effectively final copy for the Runnable.
        String newUrl = url;
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl(newUrl);
            }
        });
    }

    @Override
    public void webViewState() {
        // Shows the error overlay and clears clickRefresh, which the delayed check after a refresh
        // click relies on.
        isShowErrorPage = true;
        clickRefresh = false;
        Log.e(TAG, "webViewState");
        // The hint tells a timeout from being offline.
        boolean connected = NetworkUtil.isAvailable(context);
        String hint = "请求超时，请刷新重试";
        if (!connected) {
            hint = "当前无网络，请检查网络状态后重试";
        }
        View errorView = dataBinding.error;
        // A click reloads and starts the spin; refreshDone stops it if the reload succeeds.
        errorView.setOnClickListener(v -> {
            clickRefresh = true;
            startAnimal(errorView.findViewById(R.id.iv_refresh));
            dataBinding.webView.reload();
            //一秒后若刷新再次出错则停止动画
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Still false means webViewState ran again, so the reload failed and the spin
                    // is stopped here instead of in refreshDone.
                    if (!clickRefresh) {
                        if (rotation != null) {
                            rotation.cancel();
                            rotation = null;
                        }
                    }
                }
            }, 1000);
        });
        TextView tvHint = errorView.findViewById(R.id.tv_hint);
        tvHint.setText(hint);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshDone() {
        // Only a load that follows a click refresh hides the overlay; other finished loads leave
        // it alone.
        if (clickRefresh) {
            if (rotation != null) {
                rotation.cancel();
                rotation = null;
            }
            dataBinding.error.setVisibility(View.GONE);
            isShowErrorPage = false;
        }
    }

    /**
     * @param v 重新加载动画
     */
    private void startAnimal(View v) {
        // One animator at a time, so repeated clicks don't stack spins.
        if (rotation != null) {
            return;
        }
        // One full turn per second, repeating until cancelled.
        rotation = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
    }

    @Override
    public void openNavigation(NavigationBean bean) {
        NavigationBean.ParamsBean params = bean.getParams();
        // "1" means start from the current position, so empty start coordinates are passed.
        if (params.getNavWithPresentPosition().equals("1")) {
            AMapUtil.navigation(context, "", "", params.getEndLatitude(), params.getEndLongitude());
        } else {
            AMapUtil.navigation(context, params.getStartLatitude(), params.getStartLongitude(), params.getEndLatitude(), params.getEndLongitude());
        }
    }

    @Override
    public void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK flag on the dial intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void getAppVersion() {
        try {
            // The current version is fixed here; UserDataBean gives the newer version relative to
            // it.
            String curVersionName = "V2.0.4";
            JSONObject object = new JSONObject();
            object.put("curVersionName", curVersionName);
            object.put("newVersionName", UserDataBean.getInstance().getAppVersion(curVersionName));
            // For example {"data":{"curVersionName":"V2.0.4","newVersionName":"V2.0.5"}}, handed
            // over as a string literal.
            String result = "{\"data\":" + object.toString() + "}";
            dataBinding.webView.post(new Runnable() {
                @Override
                public void run() {
                    dataBinding.webView.loadUrl("JavaScript:doAppVersionCallBack(" + toJsStringLiteral(result) + ")");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoAppStore() {
        AppUtils.gotoMarket(context);
    }

    /**
     * @param bean 显示上传图片结果
     */
    private void showImageResult(ImagePathBean bean) {
        Log.d("imageResult", "imageResult:" + bean.getData().getImagePath());
        // Server path saved; the local path was stored by doH5PhotoBack and is read back next.
        UserDataBean.getInstance().setUserServerHead(bean.getData().getImagePath());
        String userHead = UserDataBean.getInstance().getUserHead();
        // For example {"data":{"localUrl":"/cache/1.jpg","serverUrl":"/img/1.jpg"}}.
        String photoData = "{\"data\":{\"localUrl\":\"" + userHead + "\",\"serverUrl\":\"" + bean.getData().getImagePath() + "\"}}";
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl("JavaScript:doPhotoCallBack(" + toJsStringLiteral(photoData) + ")");
            }
        });
    }

    @Override
    public void showAjaxResult(String param) {
        try {
            // The event name is read first so even the offline failure can be routed to it.
            JSONObject jinfo = new JSONObject(param);
            JSONObject params = jinfo.getJSONObject("params");
            String event = params.getString("event");
            boolean connected = NetworkUtil.isAvailable(this.context);
            if (!connected) {
                Toast.makeText(context, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
                // Empty data is sent as "".
                doNativeAjaxCallBack("", "fail", event);
                return;
            }
            // result[0] is the body and result[1] the status; only the exact text "true" counts as
            // success.
            String[] result = OkhttpUtil.getResult(param);
            String data = result[0];
            String requestState = "fail";
            if (result[1].equals("true")) {
                requestState = "success";
            }
            doNativeAjaxCallBack(data, requestState, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param data         返回用户数据
     * @param requestState 返回用户结果
     * @param event        用户事件
     */
    private void doNativeAjaxCallBack(String data, String requestState, String event) {
        // For example data "", state fail and event login give
        // {"data":"","requestState":"fail","event":"login"}; non-empty data is inserted raw, so it
        // must already be JSON text.
        String payload = "{\"data\":" + (data.isEmpty() ? "\"\"" : data) + ",\"requestState\":\"" + requestState + "\",\"event\":\"" + event + "\"}";
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript on API 19 and up, loadUrl before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dataBinding.webView.evaluateJavascript("JavaScript:doNativeAjaxCallBack(" + toJsStringLiteral(payload) + ")", null);
                } else {
                    dataBinding.webView.loadUrl("JavaScript:doNativeAjaxCallBack(" + toJsStringLiteral(payload) + ")");
                }
            }
        });
    }

    @Override
    public void getLatLng() {
        // NaN until a location is found.
        double lat = Double.NaN;
        double lng = Double.NaN;
        Location location = gpsUtils.getLngAndLat();
        if (location != null) {
            lat = location.getLatitude(); //纬度
            lng = location.getLongitude(); //经度
        }
        // The helper converts the GPS (WGS-84) fix to GCJ-02; it takes and returns longitude
        // first.
        if (lat != 0) {
            Log.e(TAG, "getLatLng " + lat + "," + lng);
            double[] latLng = GPSUtils.wgs84togcj02(lng, lat);
            lng = latLng[0];
            lat = latLng[1];
            Log.e(TAG, "wgs84togcj02 " + lat + "," + lng);
        }
        // Success depends only on whether a fix was obtained.
        if (location != null) {
            doNavigationCallBack("success", lat, lng);
        } else {
            doNavigationCallBack("fail", 0, 0);
        }
    }

    /**
     * @param locationState 定位状态
     * @param lat           纬度
     * @param lng           经度
     */
    private void doNavigationCallBack(String locationState, double lat, double lng) {
        // For example success, 30.5, 114.3 gives
        // {"locationState":"success","data":{"lat":30.5,"lng":114.3}}, passed inside single
        // quotes.
        String local = "{\"locationState\":\"" + locationState + "\",\"data\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}";
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl("JavaScript:doNavigationCallBack('" + local + "')");
            }
        });
    }


    private void showPop() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popou, null);
        // Window settings are applied only when it is first created.
        if (popWind == null) {
            popWind = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //使其获得焦点
            popWind.setFocusable(true);

            //设置允许在外点击消失
            popWind.setOutsideTouchable(true);

            //设置动画
            popWind.setAnimationStyle(R.style.mypopwindow_anim_style);

            // 设置背景色
            popWind.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        // 设置好参数之后再show
        popWind.showAtLocation(dataBinding.main, Gravity.BOTTOM, 0, 0);

        // With permission the camera starts and its URI is kept for cropping; without it, 20003
        // asks and the permission result starts the camera.
        view.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            //打开相机
            if (PermissionUtil.checkPermission(context, Manifest.permission.CAMERA)) {
                tempUri = PhotoUtil.getInstance(activity).fromCamera();
            } else {
                PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, 20003);
            }
            popWind.dismiss();
        });
        // Without storage permission, 20004 asks and the permission result opens the album.
        view.findViewById(R.id.tv_album).setOnClickListener(v -> {
            //打开相册
            if (PermissionUtil.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PhotoUtil.getInstance(activity).fromAlbum();
            } else {
                PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20004);
            }
            popWind.dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> popWind.dismiss());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel ends here; any other result code goes on, but only the album branch also
        // requires RESULT_OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
            // Crops the captured image at tempUri into a new timestamped file in the external
            // cache.
            if (requestCode == CAMERA_REQUEST_CODE) {
                //相机返回
                //创建临时文件
                tempFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                //裁剪
                PhotoUtil.getInstance(activity).cropPhoto(tempUri, tempFile);
            }
            if ((requestCode == ALBUM_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
                //相册返回
                Uri data_uri;
                PhotoUtil photoUtil = PhotoUtil.getInstance(activity);
                //19及以下版本的文件路径需要通过FileProvider转换，content地址直接使用
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && "file".equals(data.getData().getScheme())) {
                    File path = new File(data.getData().getPath());
                    data_uri = FileProvider.getUriForFile(context, "com.milevia.tyt.FileProvider", path);
                } else {
                    data_uri = data.getData();
                }
                tempFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                photoUtil.cropPhoto(data_uri, tempFile);
            }
            // Decodes the cropped file and uploads it; tempFile must have been set by a camera or
            // album return.
            if (requestCode == CROP_REQUEST_CODE) {
                //剪切返回
                String path = tempFile.getPath();
                Bitmap photoBitmap = BitmapFactory.decodeFile(path);
                doH5PhotoBack(photoBitmap);
            }
            // Scanner result launched with code 10000.
            if (requestCode == 10000) {
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("codedContent");
                // A missing result becomes the text "null"; for example codedContent abc gives
                // {"data":{"scanResult":"abc"}}.
                String scanResult = "{\"data\":{\"scanResult\":" + JSONObject.quote(String.valueOf(result)) + "}}";
                Log.e(TAG, "onActivityResult qrCode = " + scanResult);
                // The whole JSON is quoted again so the callback receives it as a string.
                String scanLiteral = toJsStringLiteral(scanResult);
                dataBinding.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        dataBinding.webView.loadUrl("JavaScript:doScanCallback(" + scanLiteral + ")");
                    }
                });
            }

        }
    }

    /**
     * Expects msg.obj to be a PayBean; it steps the page back once if it can, then opens
     * PayResultActivity at the redirect URL.
     */
    private Handler paidHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayInfoBean.PayBean payResult = (PayInfoBean.PayBean) msg.obj;
            if (getSelfWebView().canGoBack()) {
                getSelfWebView().goBack();
            }
            startActivity(new Intent(context, PayResultActivity.class).putExtra("url", payResult.getRedirect_url()));
        }
    };


    /**
     * Reloads page data through refresh() when a payment finishes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if ("com.milevia.tyt.PAY_RESULT_FINISH_NOTIFY".equals(intent.getAction())) {
                // The binding may already be gone.
                if (getSelfWebView() != null) {
                    getSelfWebView().loadUrl("JavaScript:refresh()");
                }
            }
        }
    };

    /**
     * @param bitmap 上传头像
     */
    private void doH5PhotoBack(Bitmap bitmap) {
        //存图
        String path = BitmapUtil.saveImage(System.currentTimeMillis() + "", BitmapUtil.compressScale(bitmap), context);
        //网络请求
        viewModel.getPhotoResult(context, photoUriPath, path);
        // showImageResult sends this stored path to the page as localUrl.
        UserDataBean.getInstance().setUserHead(path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults throws on index 0; the catch swallows it, so nothing happens.
        try {
            if (requestCode == 20004) {
                //相册
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getInstance(activity).fromAlbum();
                } else {
                    toast("存储", permissions[0]);
                }
            } else if (requestCode == 20007) {
                //存储
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant for 20007 retries the upload with photoBitmap.
                    doH5PhotoBack(photoBitmap);
                } else {
                    toast("存储", permissions[0]);
                }
            } else if (requestCode == 20003 || requestCode == 20006) {
                //相机
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 20003 restarts the camera for a photo; 20006 starts the scanner.
                    if (requestCode == 20003) {
                        tempUri = PhotoUtil.getInstance(activity).fromCamera();
                    } else {
                        startActivityForResult(new Intent(activity, CaptureActivity.class), 10000);
                    }
                } else {
                    toast("相机", permissions[0]);
                }
            } else if (requestCode == 20005) {
                //定位
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For 20005 a grant re-runs getLatLng, while a denial reports fail to the page
                    // with 0,0.
                    getLatLng();
                } else {
                    doNavigationCallBack("fail", 0, 0);
                    toast("位置", permissions[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private void toast(String hint, String permission) {
        // A false rationale usually means the user blocked further prompts, so they are told to
        // enable it themselves.
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (!shouldShow) {
            Toast.makeText(context, "您已禁用" + hint + "权限，请允许后重试！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "请允许使用" + hint + "权限！", Toast.LENGTH_SHORT).show();
        }
    }

    public WebView getSelfWebView() {
        // Null once the binding is gone.
        if (dataBinding != null) {
            return dataBinding.webView;
        }
        return null;
    }

    /**
     * 是否出现错误页面
     */
    public boolean isShowErrorPage() {
        return isShowErrorPage;
    }

    /***
     * 去掉错误页面
     */
    public void removeErrorView() {
        // Steps back from the failed page and clears the error state.
        dataBinding.webView.goBack();
        dataBinding.error.setVisibility(View.GONE);
        isShowErrorPage = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in initData, then WebViewUtil clears the WebView.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        WebViewUtil.clearWebView(dataBinding.webView);
    }
}

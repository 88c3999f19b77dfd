/*
 * Hosts a WebView page and carries out the native work the page asks for. initView loads the "url"
 * extra and registers a JsHomeInterface as "app", handing it this activity as the HomeListener.
 * Most listener methods do their work and then answer the page by running a named JavaScript
 * callback with a JSON string passed through escapeForJs. A photo travels from showPhotoUrl to
 * showPop, then through the camera or album into a crop, then to doH5PhotoBack, which starts the
 * upload; the reply arrives via getResult in showImageResult. Permissions that must first be
 * granted are resumed in onRequestPermissionsResult by request code, and payment outcomes arrive
 * on paidHandler.
 */
package com.milevia.tyt.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alipay.sdk.app.PayTask;
import com.azhon.basic.base.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.bean.ChangeWebUrlBean;
import com.milevia.tyt.bean.NavigationBean;
import com.milevia.tyt.bean.PayInfoBean;
import com.milevia.tyt.bean.PhotoUrlBean;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.databinding.ActivityTitleWebViewBinding;
import com.milevia.tyt.home.bean.ImagePathBean;
import com.milevia.tyt.home.vm.HomeViewModel;
import com.milevia.tyt.jsInterface.JsHomeInterface;
import com.milevia.tyt.jsInterface.listener.HomeListener;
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
 * description: H5
 */
public class TitleWebViewDockerActivity extends BaseActivity<HomeViewModel, ActivityTitleWebViewBinding> implements HomeListener {

    /**
     * Same object as this. It is set in onCreate so the anonymous listeners can pass it where an
     * Activity is needed.
     */
    private Activity activity;
    /**
     * onActivityResult dispatches on these values, so the camera, album and crop screens started
     * through PhotoUtil must come back with the same codes.
     */
    private int ALBUM_REQUEST_CODE = 1, CAMERA_REQUEST_CODE = 2, CROP_REQUEST_CODE = 3;
    private PopupWindow popWind;
    private IWXAPI msgApi;
    private PayTask payTask;
    /**
     * photoUriPath holds the upload target sent by the page in showPhotoUrl and is later passed to
     * getPhotoResult. result keeps the last string given to showResult.
     */
    private String photoUriPath = "", result = "";
    /**
     * Crop output file. It is created just before each cropPhoto call and decoded when the crop
     * result returns.
     */
    private File tempFile = null;
    private Bitmap photoBitmap = null;
    /**
     * Camera capture URI returned by fromCamera and later handed to cropPhoto.
     */
    private Uri tempUri = Uri.EMPTY;
    private GPSUtils gpsUtils = null;


    @Override
    protected int onCreate() {
        // Set before the layout id is returned, so it is ready by the time initView runs.
        activity = this;
        return R.layout.activity_title_web_view;
    }

    @Override
    protected HomeViewModel initViewModel() {
        return ViewModelProviders.of(this).get(HomeViewModel.class);
    }

    @Override
    protected void showError(Object error) {

    }

    @Override
    protected void initView() {
        WebViewUtil.setWebView(dataBinding.webView);
        dataBinding.setTitle("电子发票详情");
        // May be null when the starting intent carries no "url" extra.
        final String url = getIntent().getStringExtra("url");
        gpsUtils = GPSUtils.getInstance(activity);
        msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        payTask = new PayTask(activity);
        // The load is posted, so it runs after initView returns, by which time the "app" interface
        // added below is already registered for the page.
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl(url);
            }
        });
        // Page scripts reach this object as window.app.
        dataBinding.webView.addJavascriptInterface(new JsHomeInterface(context, this), "app");
        dataBinding.toolBar.ivBack.setOnClickListener(view -> finish());
    }

    @Override
    protected void initData() {
        // Emits the server's reply to the photo upload started in doH5PhotoBack.
        viewModel.getResult().observe(this, new Observer<ImagePathBean>() {
            @Override
            public void onChanged(ImagePathBean result) {
                showImageResult(result);
            }
        });
    }

    @Override
    public void showResult(final String result) {
        this.result = result;
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // A javascript: URL runs the script in the current page. The payload sits inside
                // single quotes, which is why it is escaped first.
                dataBinding.webView.loadUrl("JavaScript:doUserInfoCallBack('" + escapeForJs(result) + "')");
            }
        });
    }

    /**
     * 处理或获取微信支付或支付宝支付信息
     *
     * @param result 支付信息
     */
    @Override
    public void showPayInfo(final PayInfoBean.PayBean result) {

        // The comparison ignores case, and any type other than "wechat" (for example "alipay")
        // goes to Alipay. Both paths report back through paidHandler.
        if (result.getType().equalsIgnoreCase("wechat"))
            PayUtils.payWeChat(paidHandler, msgApi, result);
        else
            PayUtils.payAliPay(paidHandler, payTask, result);
    }

    @Override
    public void showJump(String result) {

        try {
            // Expected shape:
            // {"params":{"event":"jumpInvoiceDetail","param":{"invoiceDetailUrl":"..."}}}. Unknown
            // events do nothing, and malformed JSON is caught below.
            JSONObject params = new JSONObject(result).getJSONObject("params");
            String event = params.getString("event");
            if (event.equalsIgnoreCase("jumpSetting"))
                startActivity(new Intent(context, SettingActivity.class));
            else if (event.equalsIgnoreCase("jumpBack")) {
                finish();
            } else if (event.equalsIgnoreCase("jumpInvoiceDetail")) {
                String invoiceDetailUrl = params.getJSONObject("param").getString("invoiceDetailUrl");
                // Opens another instance of this same activity on the invoice URL, stacked on top
                // of this one.
                startActivity(new Intent(context, TitleWebViewDockerActivity.class).putExtra("url", invoiceDetailUrl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPhotoUrl(PhotoUrlBean result) {
        // Remembered until the cropped photo is uploaded in doH5PhotoBack.
        photoUriPath = result.getUrl();
        showPop();
    }

    @Override
    public void showAjaxResult(String result) {

        try {
            JSONObject params = new JSONObject(result).getJSONObject("params");
            // The event is echoed back in the callback so the page can match each reply to its
            // request.
            String event = params.getString("event");
            if (NetworkUtil.isAvailable(context)) {
                // Index 0 is the response body and index 1 the success flag as text. For example,
                // {"a":1} and "true" become data {"a":1} with requestState "success"; any flag
                // other than "true" gives "fail".
                String[] results = OkhttpUtil.getResult(result);
                String data = results[0];
                String requestState = results[1].equals("true") ? "success" : "fail";
                doNativeAjaxCallBack(data, requestState, event);
            } else {
                Toast.makeText(context, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
                // When offline, the page still gets a reply, with empty data and state "fail".
                doNativeAjaxCallBack("", "fail", event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void scanCode() {

        // 10000 is the scan request handled in onActivityResult; if the camera permission is
        // missing, 20006 resumes the scan once it is granted.
        if (PermissionUtil.checkPermission(context, Manifest.permission.CAMERA))
            startActivityForResult(new Intent(context, CaptureActivity.class), 10000);
        else
            PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, 20006);
    }

    @Override
    public void jumpUrl(ChangeWebUrlBean result) {
        ChangeWebUrlBean.Params bean = result.getParams();
        String url;
        if ("local".equals(bean.getUrlType())) {
            String rootPath = UserDataBean.getInstance().getDirPath();
            url = "file://" + rootPath + "page/html/" + bean.getUrl();
        } else {
            url = bean.getUrl();
        }
        final String finalUrl = url;
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl(finalUrl);
            }
        });
    }

    @Override
    public void openNavigation(NavigationBean result) {
        NavigationBean.ParamsBean params = result.getParams();
        // "1" means start from the current position, so empty start coordinates are passed.
        if (params.getNavWithPresentPosition().equals("1")) {
            AMapUtil.navigation(context, "", "", params.getEndLatitude(), params.getEndLongitude());
        } else {
            AMapUtil.navigation(context, params.getStartLatitude(), params.getStartLongitude(), params.getEndLatitude(), params.getEndLongitude());
        }
    }

    @Override
    public void call(String result) {

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void getAppVersion() {
        try {
            JSONObject object = new JSONObject();
            // The current version is a literal here, and the same literal is passed to
            // getAppVersion as its argument.
            object.put("curVersionName", "V2.0.4");
            object.put("newVersionName", UserDataBean.getInstance().getAppVersion("V2.0.4"));
            // Sends {"data":{"curVersionName":...,"newVersionName":...}} to doAppVersionCallBack.
            final String version = escapeForJs("{\"data\":" + object.toString() + "}");
            dataBinding.webView.post(() -> dataBinding.webView.loadUrl("JavaScript:doAppVersionCallBack('" + version + "')"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoAppStore() {
        AppUtils.gotoMarket(context);
    }

    /**
     * 上传图片后的回调
     */
    private void showImageResult(ImagePathBean result) {
        // The server path is stored first; the local path read next was saved earlier by
        // doH5PhotoBack.
        UserDataBean.getInstance().setUserServerHead(result.getData().getImagePath());
        final String localUrl = UserDataBean.getInstance().getUserHead();
        //拼装需要给H5返回的图片地址
        final String photoData = escapeForJs("{\"data\":{\"localUrl\":\"" + localUrl + "\",\"serverUrl\":\"" + result.getData().getImagePath() + "\"}}");
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl("JavaScript:doPhotoCallBack('" + photoData + "')");
            }
        });
    }

    private void doNativeAjaxCallBack(final String data, String requestState, String event) {

        //拼装需要给H5返回的请求结果
        final String payload = escapeForJs("{\"data\":" + (data.isEmpty() ? "\"\"" : data) + ",\"requestState\":\"" + requestState + "\",\"event\":\"" + event + "\"}");
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists only from KitKat on, and older systems use loadUrl.
                // Inside evaluateJavascript the leading "JavaScript:" parses as a statement label,
                // so the call still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dataBinding.webView.evaluateJavascript("JavaScript:doNativeAjaxCallBack('" + payload + "')", null);
                } else {
                    dataBinding.webView.loadUrl("JavaScript:doNativeAjaxCallBack('" + payload + "')");
                }
            }
        });
    }


    /**
     * Also called from onRequestPermissionsResult once the location permission (20005) is granted.
     */
    public void getLatLng() {

        double lat = Double.NaN;
        double lng = Double.NaN;
        // Null when no location is available; the page then gets "fail" with 0,0.
        Location l = gpsUtils.getLngAndLat();
        if (l != null) {
            lat = l.getLatitude();
            lng = l.getLongitude();
        }
        if (lat != 0) {
            // The conversion takes longitude first and returns [lng, lat], which is why the
            // indexes are swapped on the next lines.
            double[] latlng = GPSUtils.wgs84togcj02(lng, lat); // 将原始经纬度转换为火星坐标系
            lng = latlng[0];
            lat = latlng[1];
        }
        // Success depends only on whether a Location was obtained, not on the converted values.
        if (l != null) {
            doNavigationCallBack("success", lat, lng);
        } else {
            doNavigationCallBack("fail", 0, 0);
        }
    }

    private void doNavigationCallBack(String locationState, double lat, double lng) {

        //拼装需要给H5返回的定位信息
        final String local = escapeForJs("{\"locationState\":\"" + locationState + "\",\"data\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}");
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl("JavaScript:doNavigationCallBack('" + local + "')");
            }
        });
    }

    /**
     * 用来接收支付结果的异步消息
     */
    private Handler paidHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayInfoBean.PayBean payResult = (PayInfoBean.PayBean) msg.obj;
            // Moves the page back one step before opening the result screen on the order's
            // redirect_url.
            if (getSelfWebView().canGoBack()) {
                getSelfWebView().goBack();
            }
            startActivity(new Intent(context, PayResultActivity.class).putExtra("url", payResult.getRedirect_url()));
        }
    };

    private void showPop() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popou, null);
        if (popWind == null) {
            popWind = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable, together with a background drawable, let a tap
            // outside or the back key dismiss the popup.
            popWind.setFocusable(true);
            popWind.setOutsideTouchable(true);
            popWind.setAnimationStyle(R.style.mypopwindow_anim_style);
            popWind.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        // Shown anchored to the bottom of the root layout.
        popWind.showAtLocation(dataBinding.main, Gravity.BOTTOM, 0, 0);

        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {//拍照
            @Override
            public void onClick(View v) {

                // Without the camera permission the request is made with 20003, and
                // onRequestPermissionsResult then opens the camera.
                if (PermissionUtil.checkPermission(context, Manifest.permission.CAMERA))
                    tempUri = PhotoUtil.getInstance(activity).fromCamera();
                else
                    PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, 20003);
                popWind.dismiss();
            }
        });
        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {//相册
            @Override
            public void onClick(View v) {

                // Without storage permission the request is made with 20004, which reopens the
                // album once it is granted.
                if (PermissionUtil.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))
                    PhotoUtil.getInstance(activity).fromAlbum();
                else
                    PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20004);
                popWind.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popWind.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel ends handling for every request code, including the scan.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == CAMERA_REQUEST_CODE) {// 如果是直接从相机获取
            // Each crop writes to a new cache file named by the current milliseconds, so earlier
            // crops are not overwritten.
            tempFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            PhotoUtil.getInstance(this).cropPhoto(tempUri, tempFile);
        }
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {// 如果是从相册中获取照片
            Uri uri;
            PhotoUtil photoUtil = PhotoUtil.getInstance(this);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && "file".equals(data.getData().getScheme())) {
                File file = new File(data.getData().getPath());
                uri = FileProvider.getUriForFile(context, "com.milevia.tyt.FileProvider", file);
            } else {
                uri = data.getData();
            }
            tempFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            photoUtil.cropPhoto(uri, tempFile);
        }
        if (requestCode == CROP_REQUEST_CODE) {
            // tempFile is the file set when the crop was started from the camera or album branch
            // above.
            String filePath = tempFile.getPath();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            doH5PhotoBack(bitmap);
        }
        if (requestCode == 10000 && data != null) {
            String result = data.getStringExtra("codedContent");
            //拼装需要给H5返回的扫码结果
            final String scanBack = escapeForJs("{\"data\":{\"scanResult\":" + JSONObject.quote(result) + "}}");
            dataBinding.webView.post(new Runnable() {
                @Override
                public void run() {
                    dataBinding.webView.loadUrl("JavaScript:doScanCallback('" + scanBack + "')");
                }
            });
        }
    }

    /**
     * 转义字符串，使其可安全放入单引号包裹的JS字符串中（javascript: URL 会被解码，故 % 也需转义）
     */
    private String escapeForJs(String text) {
        // Backslashes are doubled first so the ones added by later replacements are not doubled
        // again. For example, it's becomes it\'s and 50% becomes 50\x25.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * H5界面图片修改，调用H5的图片回调函数，并把裁剪后的图片上传到服务器
     *
     * @param bitmap 裁剪后的图片
     */
    private void doH5PhotoBack(Bitmap bitmap) {
        // Compresses and saves the bitmap, then starts the upload; the server reply reaches
        // showImageResult through getResult.
        Bitmap aBitmap = BitmapUtil.compressScale(bitmap);
        String localUrl = BitmapUtil.saveImage(System.currentTimeMillis() + "", aBitmap, context);
        viewModel.getPhotoResult(context, photoUriPath, localUrl);
        // showImageResult reads this local path back when the upload reply arrives.
        UserDataBean.getInstance().setUserHead(localUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission dialog is interrupted, the result arrays can be empty; the resulting
        // index error is caught here.
        try {
            if (requestCode == 20004) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    PhotoUtil.getInstance(activity).fromAlbum();
                else
                    toast("存储", permissions[0]);
            } else if (requestCode == 20007) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    doH5PhotoBack(photoBitmap);
                else
                    toast("存储", permissions[0]);
            } else if (requestCode == 20003 || requestCode == 20006) {
                // 20003 and 20006 share the camera permission; the code decides whether the camera
                // or the scanner is resumed.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 20003)
                        tempUri = PhotoUtil.getInstance(activity).fromCamera();
                    else
                        startActivityForResult(new Intent(activity, CaptureActivity.class), 10000);
                } else
                    toast("相机", permissions[0]);
            } else if (requestCode == 20005) {
                // On denial the page still receives a location "fail" reply, so it does not wait
                // forever.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    private void toast(String hint, String permission) {
        // After a denial, a false rationale means the user chose not to be asked again, so they
        // are told the permission is disabled.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(context, "您已禁用" + hint + "权限，请允许后重试！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "请允许使用" + hint + "权限！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Pages in the WebView's history are consumed first; only when there is none does the
        // default back handling run.
        if (getSelfWebView() != null) {
            if (getSelfWebView().canGoBack()) {
                getSelfWebView().goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    public WebView getSelfWebView() {
        // Guards callers that run before the binding is created.
        return dataBinding != null ? dataBinding.webView : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up the WebView after the base class's onDestroy has run.
        WebViewUtil.clearWebView(dataBinding.webView);
    }
}

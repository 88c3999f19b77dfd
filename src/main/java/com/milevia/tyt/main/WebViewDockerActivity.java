/*
 * Hosts a web page in a WebView and serves as its native bridge: initView loads the "url" extra
 * and registers a JsHomeInterface as "app", which calls back into the HomeListener methods here.
 * Each page request (payment, navigation, photo upload, code scan, location, ajax, version) is
 * handled natively and answered by running a named JavaScript callback with one string argument,
 * built by toJsStringLiteral and posted to the WebView. Photo upload is a chain: showPop starts
 * the camera or album, onActivityResult crops into tempFile and then calls doH5PhotoBack, which
 * saves and uploads through the view model, whose observed result reaches showImageResult.
 * Permission answers come back through onRequestPermissionsResult, keyed by the 2000x request
 * codes used when asking.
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
import com.milevia.tyt.databinding.ActivityPayResultBinding;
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

public class WebViewDockerActivity extends BaseActivity<HomeViewModel, ActivityPayResultBinding> implements HomeListener {

    /**
     * Created on the first showPop call and reused on later calls.
     */
    private PopupWindow popWind;
    /**
     * onActivityResult compares these three codes against requestCode to tell the album, camera
     * and crop results apart.
     */
    private int ALBUM_REQUEST_CODE = 1;
    private int CAMERA_REQUEST_CODE = 2;
    private int CROP_REQUEST_CODE = 3;
    /**
     * Upload target taken from the page in showPhotoUrl and passed to getPhotoResult once the crop
     * finishes.
     */
    private String photoUriPath = "";
    private String result = "";
    /**
     * Crop output file, assigned just before each cropPhoto call and read back when the crop
     * result arrives.
     */
    private File tempFile = null;
    /**
     * Uri returned by fromCamera, kept until the camera result arrives so it can be handed to
     * cropPhoto.
     */
    private Uri tempUri = Uri.EMPTY;
    private Activity activity;
    private Bitmap photoBitmap = null;
    private GPSUtils gpsUtils = null;

    @Override
    protected int onCreate() {
        // Kept for the helpers that take an Activity rather than a Context.
        activity = this;
        return R.layout.activity_pay_result;
    }

    @Override
    protected HomeViewModel initViewModel() {
        return ViewModelProviders.of(this).get(HomeViewModel.class);
    }


    @Override
    protected void showError(Object errorMsg) {

    }

    @Override
    protected void initView() {
        WebViewUtil.setWebView(dataBinding.webView);

        // Same extra key this activity sets when it starts TitleWebViewDockerActivity and
        // PayResultActivity.
        String url = getIntent().getStringExtra("url");

        gpsUtils = GPSUtils.getInstance(activity);

        // Both payment objects are created here, before the page can reach showPayInfo.
        msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        payTask = new PayTask(activity);

        dataBinding.webView.loadUrl(url);

        JsHomeInterface homeInterface = new JsHomeInterface(context, this);

        // The page reaches the bridge as window.app; JsHomeInterface forwards its calls to this
        // activity as the HomeListener.
        dataBinding.webView.addJavascriptInterface(homeInterface, "app");
    }

    @Override
    protected void initData() {
        // The observer is tied to this activity's lifecycle; each upload response started by
        // doH5PhotoBack arrives here.
        viewModel.getResult().observe(this, new Observer<ImagePathBean>() {
            @Override
            public void onChanged(ImagePathBean imagePathBean) {
                showImageResult(imagePathBean);
            }
        });
    }

    @Override
    public void showResult(String result) {
        this.result = result;

        // Bridge calls may arrive off the UI thread, so every WebView call in this class is posted
        // to the view's queue.
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // The result is quoted into a JavaScript string literal so its quotes and
                // backslashes cannot break the javascript: URL.
                dataBinding.webView.loadUrl("JavaScript:doUserInfoCallBack(" + toJsStringLiteral(result) + ")");
            }
        });
    }

    @Override
    public void showPayInfo(PayInfoBean.PayBean payBean) {
        // Any type other than "wechat", compared case-insensitively, takes the PayTask path; both
        // report their outcome through paidHandler.
        if (payBean.getType().equalsIgnoreCase("wechat"))
            PayUtils.payWeChat(paidHandler, msgApi, payBean);
        else
            PayUtils.payAliPay(paidHandler, payTask, payBean);
    }

    /**
     * Expects {"params":{"event":...}}, with "param.invoiceDetailUrl" added for jumpInvoiceDetail;
     * an unknown event does nothing, and a parse error is printed without any reply to the page.
     */
    @Override
    public void showJump(String params) {
        try {
            JSONObject obj = new JSONObject(params);

            JSONObject paramObj = obj.getJSONObject("params");

            String event = paramObj.getString("event");

            if (event.equalsIgnoreCase("jumpSetting")) {

                startActivity(new Intent(context, SettingActivity.class));

            } else if (event.equalsIgnoreCase("jumpBack")) {

                finish();

            } else if (event.equalsIgnoreCase("jumpInvoiceDetail")) {

                JSONObject infoObj = paramObj.getJSONObject("param");

                String invoiceDetailUrl = infoObj.getString("invoiceDetailUrl");

                startActivity(new Intent(context, TitleWebViewDockerActivity.class).putExtra("url", invoiceDetailUrl));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPhotoUrl(PhotoUrlBean photoUrlBean) {
        photoUriPath = photoUrlBean.getUrl();
        showPop();
    }

    @Override
    public void scanCode() {
        // This code must match the one checked in onActivityResult and the one used by the 20006
        // grant branch.
        final int REQUEST_CODE = 10000;
        if (PermissionUtil.checkPermission(context, Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(context, CaptureActivity.class), REQUEST_CODE);
        } else {
            // On grant, onRequestPermissionsResult starts the scanner itself under the same 10000
            // code.
            PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, 20006);
        }
    }

    @Override
    public void jumpUrl(ChangeWebUrlBean changeWebUrlBean) {
        ChangeWebUrlBean.Params bean = changeWebUrlBean.getParams();

        String url = bean.getUrl();

        if ("local".equals(bean.getUrlType())) {
            String dirPath = UserDataBean.getInstance().getDirPath();

            url = "file://" + dirPath + "page/html/" + bean.getUrl();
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
    public void openNavigation(NavigationBean bean) {
        NavigationBean.ParamsBean params = bean.getParams();

        // "1" means route from the current position, so empty start coordinates are passed.
        if (params.getNavWithPresentPosition().equals("1")) {
            AMapUtil.navigation(context, "",
                    "", params.getEndLatitude(), params.getEndLongitude());
        } else {
            AMapUtil.navigation(context, params.getStartLatitude(),
                    params.getStartLongitude(), params.getEndLatitude(), params.getEndLongitude());
        }
    }

    @Override
    public void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void getAppVersion() {
        try {
            JSONObject object = new JSONObject();
            object.put("curVersionName", "V2.0.4");
            object.put("newVersionName", UserDataBean.getInstance().getAppVersion("V2.0.4"));
            // The page receives {"data":{"curVersionName":"V2.0.4","newVersionName":...}}, with
            // the new name taken from UserDataBean.
            String version = "{\"data\":" + object.toString() + "}";
            dataBinding.webView.post(() -> dataBinding.webView.loadUrl("JavaScript:doAppVersionCallBack(" + toJsStringLiteral(version) + ")"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoAppStore() {
        AppUtils.gotoMarket(context);
    }

    private void showImageResult(ImagePathBean pathBean) {
        // The server path is stored first; the local path read next was stored by doH5PhotoBack
        // when the upload began.
        UserDataBean.getInstance().setUserServerHead(pathBean.getData().getImagePath());

        String localAddress = UserDataBean.getInstance().getUserHead();

        // Both paths are joined into the JSON as they are, giving
        // {"data":{"localUrl":...,"serverUrl":...}}.
        String photoData = "{\"data\":{\"localUrl\":\"" + localAddress + "\",\"serverUrl\":\"" + pathBean.getData().getImagePath() + "\"}}";

        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl("JavaScript:doPhotoCallBack(" + toJsStringLiteral(photoData) + ")");
            }
        });
    }

    @Override
    public void showAjaxResult(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            JSONObject paramObj = obj.getJSONObject("params");
            String event = paramObj.getString("event");

            boolean available = NetworkUtil.isAvailable(context);

            // When offline the page is answered with "fail" and empty data at once, rather than
            // being left waiting for a reply.
            if (!available) {
                Toast.makeText(context, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
                doNativeAjaxCallBack("", "fail", event);
                return;
            }

            // Index 0 holds the response text and index 1 the success flag; only the exact string
            // "true" counts as success.
            String[] results = OkhttpUtil.getResult(params);

            String data = results[0];

            String requestState = "fail";

            if (results[1].equals("true")) {
                requestState = "success";
            }

            doNativeAjaxCallBack(data, requestState, event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doNativeAjaxCallBack(String data, String state, String event) {

        // data is inserted as raw JSON text, and an empty value becomes "". For example, data "",
        // state "fail" and event "login" give {"data":"","requestState":"fail","event":"login"}.
        final String result = "{\"data\":" + (data.isEmpty() ? "\"\"" : data) + ",\"requestState\":\"" + state + "\",\"event\":\"" + event + "\"}";

        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19 (KITKAT); older versions fall back to
                // loading a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dataBinding.webView.evaluateJavascript("JavaScript:doNativeAjaxCallBack(" + toJsStringLiteral(result) + ")", null);
                } else {
                    dataBinding.webView.loadUrl("JavaScript:doNativeAjaxCallBack(" + toJsStringLiteral(result) + ")");
                }
            }
        });
    }

    @Override
    public void getLatLng() {
        double lat = Double.NaN;
        double lng = Double.NaN;
        Location location = gpsUtils.getLngAndLat();
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        // The conversion is skipped only when latitude is exactly 0. When location is null, lat is
        // NaN and the converted values are unused, because the fail branch sends 0, 0.
        if (lat != 0) {
            // Takes (lng, lat) and returns them in that order, as the indexing below reads them.
            double[] latlng = GPSUtils.wgs84togcj02(lng, lat);
            lng = latlng[0];
            lat = latlng[1];
        }

        if (location != null) {
            doNavigationCallBack("success", lat, lng);
        } else {
            doNavigationCallBack("fail", 0, 0);
        }
    }

    private void doNavigationCallBack(String locationState, double lat, double lng) {
        // The doubles are appended in Java's text form, so lat 30.5 and lng 120.1 give
        // {"locationState":"success","data":{"lat":30.5,"lng":120.1}}.
        final String local = "{\"locationState\":\"" + locationState + "\",\"data\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}";

        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.loadUrl("JavaScript:doNavigationCallBack(" + toJsStringLiteral(local) + ")");
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void showPop() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popou, null);

        if (popWind == null) {

            popWind = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //获取焦点
            popWind.setFocusable(true);
            //点击外部可关闭
            popWind.setOutsideTouchable(true);
            //设置动画
            popWind.setAnimationStyle(R.style.mypopwindow_anim_style);
            popWind.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }

        // Anchored to the bottom of the root layout, across its full width.
        popWind.showAtLocation(dataBinding.main, Gravity.BOTTOM, 0, 0);

        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without camera permission, request 20003 is sent, and its grant branch calls
                // fromCamera. The popup closes in either case.
                if (PermissionUtil.checkPermission(context, Manifest.permission.CAMERA)) {
                    tempUri = PhotoUtil.getInstance(activity).fromCamera();
                } else {
                    PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, 20003);
                }
                popWind.dismiss();
            }
        });

        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without storage permission, request 20004 is sent, and its grant branch opens
                // the album.
                if (PermissionUtil.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PhotoUtil.getInstance(activity).fromAlbum();
                } else {
                    PermissionUtil.requestPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20004);
                }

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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled result is dropped for every request code, including the scanner.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == CAMERA_REQUEST_CODE) {
            //相机
            tempFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            PhotoUtil.getInstance(this).cropPhoto(tempUri, tempFile);
        }

        if (requestCode == ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            //相册

            Uri uri = null;

            PhotoUtil photoUtil = PhotoUtil.getInstance(this);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && "file".equals(intent.getData().getScheme())) {//版本小于等于19时文件路径通过FileProvider获取Uri
                File file = new File(intent.getData().getPath());//获取照片绝对路径
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws.
                uri = FileProvider.getUriForFile(context, "com.milevia.tyt.FileProvider", file);
            } else {
                uri = intent.getData();
            }

            tempFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");

            photoUtil.cropPhoto(uri, tempFile);
        }

        if (requestCode == CROP_REQUEST_CODE) {
            // tempFile was set when the crop was started; this local photoBitmap shadows the field
            // of the same name.
            String path = tempFile.getPath();
            Bitmap photoBitmap = BitmapFactory.decodeFile(path);
            doH5PhotoBack(photoBitmap);
        }

        if (requestCode == 10000 && intent != null) {
            String result = intent.getStringExtra("codedContent");

            // The scan text is quoted here as a JSON string, and the whole object is quoted again
            // as a JavaScript literal when it is sent.
            final String scanBack = "{\"data\":{\"scanResult\":" + JSONObject.quote(result) + "}}";

            dataBinding.webView.post(new Runnable() {
                @Override
                public void run() {
                    dataBinding.webView.loadUrl("JavaScript:doScanCallback(" + toJsStringLiteral(scanBack) + ")");
                }
            });
        }
    }

    /**
     * Names the file by the current time in milliseconds, saves a compressed copy, starts the
     * upload to photoUriPath, and stores the local path that showImageResult later reports as
     * localUrl.
     */
    private void doH5PhotoBack(Bitmap photoBitmap) {
        String fileName = System.currentTimeMillis() + "";

        String path = BitmapUtil.saveImage(fileName, BitmapUtil.compressScale(photoBitmap), context);

        viewModel.getPhotoResult(context, photoUriPath, path);

        UserDataBean.getInstance().setUserHead(path);
    }

    /**
     * 20004 opens the album, 20003 opens the camera, and 20006 starts the scanner. On denial of
     * 20005, the page is still answered with "fail". An empty grantResults array, as in an
     * interrupted request, throws on grantResults[0] and is caught below.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 20004) {//存储
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getInstance(activity).fromAlbum();
                } else {
                    toast("存储", permissions[0]);
                }
            } else if (requestCode == 20007) {//存储
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doH5PhotoBack(photoBitmap);
                } else {
                    toast("存储", permissions[0]);
                }
            } else if (requestCode == 20003 || requestCode == 20006) {//相机
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 20003) {
                        tempUri = PhotoUtil.getInstance(activity).fromCamera();
                    } else {
                        startActivityForResult(new Intent(activity, CaptureActivity.class), 10000);
                    }
                } else {
                    toast("相机", permissions[0]);
                }
            } else if (requestCode == 20005) {//定位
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

    /**
     * shouldShowRequestPermissionRationale returns false after the user has chosen not to be asked
     * again, so that case says the permission is disabled; otherwise the user is asked to allow
     * it.
     */
    private void toast(String permission, String permissionId) {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionId);
        if (!showRationale) {
            Toast.makeText(context, "您已禁用" + permission + "权限，请允许后重试！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "请允许使用" + permission + "权限！", Toast.LENGTH_SHORT).show();
        }
    }

    private IWXAPI msgApi;
    private PayTask payTask;
    /**
     * The handler is created with the activity on the UI thread, so handleMessage runs there.
     * msg.obj must be the PayBean that was paid, because its redirect_url opens the result page
     * after the WebView steps back one page.
     */
    private Handler paidHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == PayUtils.PAY_BY_ALI || msg.what == PayUtils.PAY_BY_WX) {

            }

            PayInfoBean.PayBean payResult = (PayInfoBean.PayBean) msg.obj;

            if (getSelfWebView().canGoBack())
                getSelfWebView().goBack();

            startActivity(new Intent(context, PayResultActivity.class).putExtra("url", payResult.getRedirect_url()));
        }
    };

    /**
     * Back moves through the WebView history first, and only closes the activity when there is no
     * history. While the binding is null, the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (getSelfWebView() != null) {
            if (getSelfWebView().canGoBack()) {
                getSelfWebView().goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns null before the binding exists, and callers check for that.
     */
    public WebView getSelfWebView() {
        if (dataBinding != null) {
            return dataBinding.webView;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and relies on dataBinding still being set at that point.
        WebViewUtil.clearWebView(dataBinding.webView);
    }
}

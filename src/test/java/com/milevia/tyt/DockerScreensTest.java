/*
 * Checks the home page's JavaScript bridge in both screens that host it by calling the "app"
 * interface as the page would. A callback shows up as the last loaded JavaScript: URL, an ajax
 * reply as the last evaluated script, and other actions as started intents or permission requests.
 * Every test runs once for each class listed in screens().
 */
package com.milevia.tyt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.amap.api.navi.RouteActivity;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.jsInterface.JsHomeInterface;
import com.milevia.tyt.main.TitleWebViewDockerActivity;
import com.milevia.tyt.main.WebViewDockerActivity;
import com.milevia.tyt.pay.PayResultActivity;
import com.milevia.tyt.setting.SettingActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's bridge calls in the two screens that also host it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DockerScreensTest extends AppTestBase {
    private final Class<? extends Activity> screen;
    private Activity activity;
    private WebView webView;
    private JsHomeInterface page;

    public DockerScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{TitleWebViewDockerActivity.class}, new Object[]{WebViewDockerActivity.class});
    }

    @Before
    public void openScreen() {
        // The screen reads these singletons when it answers, so they are set before launch: the
        // uid comes back in user-info and upload replies, and dirPath prefixes local pages.
        UserDataBean.getInstance().setUserUid("u1001");
        UserDataBean.getInstance().setDirPath("/data/h5/");
        activity = launch(screen, new Intent(app, screen).putExtra("url", backend.baseUrl() + "invoice/detail.html?id=7"));
        webView = activity.findViewById(R.id.webView);
        page = (JsHomeInterface) shadowOf(webView).getJavascriptInterface("app");
    }

    /** The callback run in the page, with the screen's own quoting taken off. */
    private String answer() {
        // Callbacks pass JSON inside a quoted string, so \" is reduced to " before matching;
        // doUserInfoCallBack('{\"data\":…}') becomes doUserInfoCallBack('{"data":…}').
        return lastUrl(webView).replace("\\", "");
    }

    @Test
    public void callbacksAnswerThePage() {
        assertEquals(backend.baseUrl() + "invoice/detail.html?id=7", lastUrl(webView));
        page.getUserInfo();
        // The bridge call posts its answer to the main looper, so the looper must run before the
        // URL is read.
        idle();
        assertTrue(answer(), answer().matches("JavaScript:doUserInfoCallBack\\(['\"]\\{\"data\":\\{\"uid\":\"u1001\"}}['\"]\\)"));
        UserDataBean.getInstance().setAppVersion("V2.1.0");
        page.getAppVersion();
        idle();
        // The current version is the same fixed V2.0.4 that AboutActivity shows, and the new one
        // is whatever UserDataBean holds, here V2.1.0.
        assertTrue(answer(), answer().contains("doAppVersionCallBack(") && answer().contains("\"curVersionName\":\"V2.0.4\",\"newVersionName\":\"V2.1.0\""));
        page.changeWebUrl("{\"params\":{\"urlType\":\"local\",\"url\":\"homepage.html\"}}");
        idle();
        assertEquals("file:///data/h5/page/html/homepage.html", lastUrl(webView));
    }

    @Test
    public void ajaxAnswersReplyOrFail() {
        String ajax = "{\"params\":{\"type\":\"GET\",\"url\":\"" + backend.baseUrl() + "user/info.do?uid=u1001\",\"event\":\"userInfo\",\"param\":{}}}";
        page.nativeAjax(ajax);
        idle();
        // Ajax replies arrive through evaluateJavascript rather than loadUrl; both the server's
        // uid and the echoed event must appear.
        String script = lastScript(webView).replace("\\", "");
        assertTrue(script, script.contains("\"uid\":\"u1001\"") && script.contains("\"requestState\":\"success\",\"event\":\"userInfo\""));
        // With no active network, the same call must answer with an empty data string and
        // requestState fail.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.nativeAjax(ajax);
        idle();
        assertTrue(lastScript(webView).replace("\\", "").contains("{\"data\":\"\",\"requestState\":\"fail\",\"event\":\"userInfo\"}"));
    }

    @Test
    public void jumpsRouteCallAndStore() {
        page.nativeJump("{\"params\":{\"event\":\"jumpSetting\"}}");
        // nextStarted pops intents in start order, so each assertion sees only what the call just
        // before it started.
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        page.nativeJump("{\"params\":{\"event\":\"jumpInvoiceDetail\",\"param\":{\"invoiceDetailUrl\":\"http://127.0.0.1/i\"}}}");
        Intent invoice = nextStarted();
        assertEquals(TitleWebViewDockerActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals("http://127.0.0.1/i", invoice.getStringExtra("url"));
        page.openNavigation("{\"params\":{\"navWithPresentPosition\":\"1\",\"endLatitude\":\"39.91\",\"endLongitude\":\"116.4\"}}");
        assertEquals(RouteActivity.class.getName(), nextStarted().getComponent().getClassName());
        page.call("{\"params\":{\"phoneNumber\":\"10086\"}}");
        assertEquals("tel:10086", nextStarted().getDataString());
        page.gotoAppStore();
        assertEquals("market://details?id=com.milevia.tyt", nextStarted().getDataString());
        page.nativeJump("{\"params\":{\"event\":\"jumpBack\"}}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanAnswersTheCode() {
        page.scan();
        // Without camera permission, the first call only asks, with request code 20006; the second
        // call, made after the grant, opens the scanner.
        assertEquals(20006, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.scan();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "P-42"));
        idle();
        assertTrue(answer(), answer().matches("JavaScript:doScanCallback\\(['\"]\\{\"data\":\\{\"scanResult\":\"P-42\"}}['\"]\\)"));
    }

    @Test
    public void photoFromAlbumIsCroppedAndUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.upLoadPicture("{\"url\":\"" + backend.baseUrl() + "upload/photo.do\"}");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, album.requestCode);
        // On KitKat too the gallery's content address goes to the crop as it is.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 only around this call and restored in finally, so later tests
        // see the real level; onActivityResult is protected, which is why it is called by
        // reflection.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1),
                    ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.parse("content://media/external/images/media/1"))));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // Code 3 is PhotoUtil's crop code, and the gallery's content Uri must reach the crop
        // unchanged.
        assertEquals("content://media/external/images/media/1", crop.intent.getDataString());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the crop app's part by writing a 40x40 JPEG to the EXTRA_OUTPUT file.
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Null data matches return-data false, because the result lives in the output file rather
        // than in the intent.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload finishes asynchronously, so the looper is pumped until the photo callback is
        // loaded.
        idleUntil(() -> lastUrl(webView).startsWith("JavaScript:doPhotoCallBack("));
        assertTrue(answer(), answer().contains("\"serverUrl\":\"" + backend.baseUrl() + "images/"));
        assertTrue(backend.lastRequest().startsWith("POST /upload/photo.do {\"uid\":\"u1001\""));
    }

    @Test
    public void navigationAnswersGcj02AfterPermission() {
        page.navigation();
        assertEquals(20005, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantLocationWithGpsFix();
        // Robolectric does not answer permission requests, so the grant is delivered by calling
        // the callback directly, after a GPS fix has been left at lat 39.90923, lng 116.397428.
        activity.onRequestPermissionsResult(20005, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The GCJ-02 shift moves lat to 39.910… and lng to 116.403…, and the regex accepts any
        // further digits.
        assertTrue(answer(), answer().matches("JavaScript:doNavigationCallBack\\(['\"]\\{\"locationState\":\"success\",\"data\":\\{\"lat\":39\\.910[0-9]*,\"lng\":116\\.403[0-9]*}}['\"]\\)"));
    }

    @Test
    public void alipayOpensResultPage() throws Exception {
        page.tunedUpPayment("{\"payInfo\":{\"type\":\"alipay\",\"alipay_order_string\":\"app_id=x\",\"redirect_url\":\"http://127.0.0.1/r\"}}");
        // A one-element array lets the lambda keep the intent it popped, since a second
        // nextStarted call would return the next one instead.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        assertEquals(PayResultActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1/r", started[0].getStringExtra("url"));
    }
}

/*
 * Tests the JavaScript bridge that the home page's WebView registers as "app". Each test calls a
 * JsHomeInterface method as the page would. It then checks the native effect, such as a started
 * activity, a permission request, a popup or a backend request, and the callback script loaded
 * back into the WebView. Setup stores a logged-in user u1001 and package 1.0.0 in /data/h5/, so
 * the home page loads from local files with no download. Further tests cover the load-error view,
 * the back key, screen recreation and the payment-result broadcast.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.navi.RouteActivity;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.home.fragment.HomeFragment;
import com.milevia.tyt.jsInterface.JsHomeInterface;
import com.milevia.tyt.main.TitleWebViewDockerActivity;
import com.milevia.tyt.setting.SettingActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeBridgeTest extends AppTestBase {
    private HomeActivity home;
    private WebView webView;
    /**
     * This is the object registered on webView under "app"; tests call its methods directly
     * instead of running page script.
     */
    private JsHomeInterface page;

    @Before
    public void showHomePage() {
        UserDataBean.getInstance().setVersion("1.0.0");
        UserDataBean.getInstance().setDirPath("/data/h5/");
        // Login state and uid make the HOME launch show the home page, and u1001 is the uid later
        // echoed in callbacks and in the upload body.
        UserDataBean.getInstance().setLogin(true);
        UserDataBean.getInstance().setUserUid("u1001");
        home = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.HOME));
        webView = home.findViewById(R.id.webView);
        page = (JsHomeInterface) shadowOf(webView).getJavascriptInterface("app");
    }

    private void offline() {
        // With no active network info, the app's connectivity checks report offline for the rest
        // of the test, so each test first checks its online path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * A fixed timeout error is passed straight to the WebViewClient, because no real page load
     * fails under test.
     */
    private static final WebResourceError TIMEOUT = new WebResourceError() {
        public int getErrorCode() { return android.webkit.WebViewClient.ERROR_TIMEOUT; }
        public CharSequence getDescription() { return "timeout"; }
    };

    /**
     * This is a minimal top-level GET with no headers, so the error is reported as coming from the
     * main frame.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** The JSON that a callback hands the page, read back from the script's one string argument. */
    private static JSONObject callbackJson(String script) throws Exception {
        // For doUserInfoCallBack("{\"data\":...}") the text between the first '(' and the last ')'
        // is the quoted literal. nextValue unquotes it to the raw JSON text, which JSONObject then
        // parses. Using lastIndexOf keeps any ')' inside the payload.
        String literal = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    @Test
    public void loadsHomePageAndAnswersUserInfo() throws Exception {
        assertEquals("file:///data/h5/page/html/homepage.html", lastUrl(webView));
        page.getUserInfo();
        idle();
        // The JSON is put inside a quoted script string, so its own quotes appear escaped once
        // more.
        assertEquals("JavaScript:doUserInfoCallBack(\"{\\\"data\\\":{\\\"uid\\\":\\\"u1001\\\"}}\")", lastUrl(webView));
        // A uid holding an apostrophe, a double quote and a backslash checks that decoding the
        // script argument gives back exactly the stored value.
        UserDataBean.getInstance().setUserUid("u'1\"\\");
        page.getUserInfo();
        idle();
        assertEquals("u'1\"\\", callbackJson(lastUrl(webView)).getJSONObject("data").getString("uid"));
    }

    @Test
    public void recreatedScreenKeepsOneHomePage() {
        // This test builds its own controller so it can recreate the screen. The restored fragment
        // must not be joined by a second HomeFragment.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.HOME)).setup();
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("HomeFragment") instanceof HomeFragment);
        // The controller is created here, so the test also tears it down.
        screen.pause().stop().destroy();
    }

    @Test
    public void emptyPayloadsChangeNothing() {
        // Each method gets an empty payload and must start nothing, show no popup and leave the
        // page where it was.
        page.tunedUpPayment("");
        page.openNavigation("");
        page.upLoadPicture("");
        page.changeWebUrl("");
        idle();
        assertNull(nextStarted());
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertEquals("file:///data/h5/page/html/homepage.html", lastUrl(webView));
    }

    @Test
    public void jumpsToSettingsInvoiceAndBack() {
        // nativeJump reads params.event; jumpSetting opens SettingActivity.
        page.nativeJump("{\"params\":{\"event\":\"jumpSetting\"}}");
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        String invoice = backend.baseUrl() + "invoice/detail.html?id=1";
        // The invoice URL sent as param.invoiceDetailUrl arrives as the "url" extra. Launching
        // that intent checks the title, the loaded URL and that the back icon finishes the detail
        // screen.
        page.nativeJump("{\"params\":{\"event\":\"jumpInvoiceDetail\",\"param\":{\"invoiceDetailUrl\":\"" + invoice + "\"}}}");
        Intent intent = nextStarted();
        assertEquals(invoice, intent.getStringExtra("url"));
        TitleWebViewDockerActivity detail = launch(TitleWebViewDockerActivity.class, intent);
        assertEquals("电子发票详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(invoice, lastUrl(detail.findViewById(R.id.webView)));
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());

        // jumpBack finishes the home activity itself.
        page.nativeJump("{\"params\":{\"event\":\"jumpBack\"}}");
        assertTrue(home.isFinishing());
    }

    @Test
    public void photoFromCameraIsCroppedUploadedAndAnswered() throws Exception {
        // Asking for an upload URL first shows a popup offering camera or album.
        page.upLoadPicture("{\"url\":\"" + backend.baseUrl() + "upload/photo.do\"}");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // No camera permission yet: it is asked for with the code the screen answers.
        popup.getContentView().findViewById(R.id.tv_camera).performClick();
        assertEquals(20003, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand with the requested code 20003, so the screen
        // continues to the capture intent with request code 2.
        home.onRequestPermissionsResult(20003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // The camera answers RESULT_OK with no data intent, and the screen then asks for a crop
        // with request code 3.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop activity runs here, so the test writes a 40x40 JPEG into the output file the
        // crop intent names.
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idleUntil(() -> lastUrl(webView).startsWith("JavaScript:doPhotoCallBack("));
        // The upload is a POST to the given URL whose body starts with the stored uid.
        assertTrue(backend.lastRequest().startsWith("POST /upload/photo.do {\"uid\":\"u1001\""));
        JSONObject photo = callbackJson(lastUrl(webView)).getJSONObject("data");
        // localUrl equals the user head stored in UserDataBean.
        assertEquals(UserDataBean.getInstance().getUserHead(), photo.getString("localUrl"));
        // The backend names uploads images/<digits>.jpg. The assert message carries the actual
        // serverUrl so a mismatch shows its value.
        assertTrue(photo.getString("serverUrl"), photo.getString("serverUrl").matches(backend.baseUrl() + "images/[0-9]+\\.jpg"));
    }

    @Test
    public void albumContentAddressIsCroppedOnKitKat() {
        // Granting storage access beforehand lets the album choice start its picker without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.upLoadPicture("{\"url\":\"" + backend.baseUrl() + "upload/photo.do\"}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 only around the result call and restored in finally, so later
        // tests see the real level. At that level the album's content address reaches the crop
        // intent unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            // The result is delivered to the fragment in main_home, which handles the album
            // answer.
            home.getSupportFragmentManager().findFragmentById(R.id.main_home).onActivityResult(album.requestCode, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals("content://media/external/images/media/1", crop.intent.getDataString());
    }

    @Test
    public void scanAnswersTheCodeAndNeedsTheNetwork() {
        // With the camera already granted, scan goes straight to CaptureActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.scan();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned text comes back in the "codedContent" extra and is answered through
        // doScanCallback.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "P-42"));
        idle();
        assertEquals("JavaScript:doScanCallback(\"{\\\"data\\\":{\\\"scanResult\\\":\\\"P-42\\\"}}\")", lastUrl(webView));

        offline();
        // Offline, scan starts no activity and shows the no-network toast instead.
        page.scan();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals("当前无网络，请检查网络状态后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ajaxAnswersReplyOrFail() throws Exception {
        // The uid contains an apostrophe both in the stored user and in the query, so it must
        // survive the request and the answer.
        backend.addUser("13900000000", "x", "u'2");
        String ajax = "{\"params\":{\"type\":\"GET\",\"url\":\"" + backend.baseUrl() + "user/info.do?uid=u'2\",\"event\":\"userInfo\",\"param\":{}}}";
        page.nativeAjax(ajax);
        idle();
        // The answer wraps the backend's whole reply under data, hence data.data.uid, next to
        // requestState and the event name taken from the request.
        JSONObject answer = callbackJson(lastScript(webView));
        assertEquals("u'2", answer.getJSONObject("data").getJSONObject("data").getString("uid"));
        assertEquals("success", answer.getString("requestState"));
        assertEquals("userInfo", answer.getString("event"));
        offline();
        page.nativeAjax(ajax);
        idle();
        // Offline, data is an empty string and requestState is fail, while the event is still
        // echoed back.
        assertEquals("{\"data\":\"\",\"requestState\":\"fail\",\"event\":\"userInfo\"}", callbackJson(lastScript(webView)).toString());
    }

    @Test
    public void navigationAsksForLocationThenAnswersGcj02() {
        page.navigation();
        // Navigation first asks for location with request code 20005.
        assertEquals(20005, shadowOf(home).getLastRequestedPermission().requestCode);
        grantLocationWithGpsFix();
        // The permission result is replayed by hand, as for the camera, after a location with a
        // GPS fix is granted.
        home.onRequestPermissionsResult(20005, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        String answer = lastUrl(webView);
        // This callback puts the JSON in single quotes. The regex fixes only the leading digits of
        // lat 39.910 and lng 116.403, since the converted position carries more decimals.
        assertTrue(answer, answer.matches("JavaScript:doNavigationCallBack\\('\\{\"locationState\":\"success\",\"data\":\\{\"lat\":39\\.910[0-9]*,\"lng\":116\\.403[0-9]*}}'\\)"));
    }

    @Test
    public void navigationWithoutLocationAnswersFail() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.navigation();
        idle();
        // With the permission granted but no location, the answer is fail with both coordinates
        // 0.0.
        assertEquals("JavaScript:doNavigationCallBack('{\"locationState\":\"fail\",\"data\":{\"lat\":0.0,\"lng\":0.0}}')", lastUrl(webView));
    }

    @Test
    public void changeWebUrlLoadsLocalOrRemotePage() {
        // A local urlType resolves the file name under page/html of the stored package directory;
        // a remote one is loaded exactly as given.
        page.changeWebUrl("{\"params\":{\"urlType\":\"local\",\"url\":\"login.html\"}}");
        idle();
        assertEquals("file:///data/h5/page/html/login.html", lastUrl(webView));
        page.changeWebUrl("{\"params\":{\"urlType\":\"remote\",\"url\":\"" + backend.baseUrl() + "pay/result.html\"}}");
        idle();
        assertEquals(backend.baseUrl() + "pay/result.html", lastUrl(webView));
    }

    @Test
    public void openNavigationShowsTheRoute() {
        // With navWithPresentPosition "0", the start and end coordinates are parsed from strings
        // into double extras on the RouteActivity intent.
        page.openNavigation("{\"params\":{\"navWithPresentPosition\":\"0\",\"startLatitude\":\"39.9\",\"startLongitude\":\"116.3\","
                + "\"endLatitude\":\"39.91\",\"endLongitude\":\"116.4\"}}");
        Intent route = nextStarted();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(39.9, route.getDoubleExtra(RouteActivity.EXTRA_START_LAT, 0), 1e-9);
        assertEquals(116.4, route.getDoubleExtra(RouteActivity.EXTRA_END_LNG, 0), 1e-9);

        // With "1", no start extras are set and only the end position is passed.
        page.openNavigation("{\"params\":{\"navWithPresentPosition\":\"1\",\"endLatitude\":\"39.91\",\"endLongitude\":\"116.4\"}}");
        route = nextStarted();
        assertFalse(route.hasExtra(RouteActivity.EXTRA_START_LAT));
        assertEquals(39.91, route.getDoubleExtra(RouteActivity.EXTRA_END_LAT, 0), 1e-9);
    }

    @Test
    public void callDialsAndAppVersionAnswers() {
        // The number becomes a tel: URI on an ACTION_DIAL intent.
        page.call("{\"params\":{\"phoneNumber\":\"10086\"}}");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        UserDataBean.getInstance().setAppVersion("V2.1.0");
        // curVersionName is the installed V2.0.4 and newVersionName is the version stored in
        // UserDataBean.
        page.getAppVersion();
        idle();
        assertEquals("JavaScript:doAppVersionCallBack(\"{\\\"data\\\":{\\\"curVersionName\\\":\\\"V2.0.4\\\",\\\"newVersionName\\\":\\\"V2.1.0\\\"}}\")", lastUrl(webView));
        page.gotoAppStore();
        assertEquals("market://details?id=com.milevia.tyt", nextStarted().getDataString());
    }

    @Test
    public void loadErrorShowsErrorViewAndRefreshHidesIt() {
        View error = home.findViewById(R.id.error);
        // Online, a main-frame timeout shows the error view with the timeout hint. Clicking the
        // view reloads exactly once, and the next onPageFinished hides it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame("file:///x"), TIMEOUT);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("请求超时，请刷新重试", ((TextView) error.findViewById(R.id.tv_hint)).getText().toString());
        error.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///x");
        assertEquals(View.GONE, error.getVisibility());

        offline();
        // The same error while offline shows the no-network hint instead.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame("file:///x"), TIMEOUT);
        assertEquals("当前无网络，请检查网络状态后重试", ((TextView) error.findViewById(R.id.tv_hint)).getText().toString());
    }

    @Test
    public void backClosesErrorViewThenHistoryThenApp() {
        // Back is handled in steps: it first hides a visible error view, then goes back in the
        // WebView history if there is any, and only then finishes the screen.
        View error = home.findViewById(R.id.error);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame("file:///x"), TIMEOUT);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, error.getVisibility());

        shadowOf(webView).setCanGoBack(true);
        // A baseline is read so that only this key press is counted.
        int goBacks = shadowOf(webView).getGoBackInvocations();
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(goBacks + 1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void payResultBroadcastRefreshesThePage() {
        // The payment-result action goes out as an app-wide broadcast, and the screen answers by
        // running the page's refresh().
        home.sendBroadcast(new Intent("com.milevia.tyt.PAY_RESULT_FINISH_NOTIFY"));
        idle();
        assertEquals("JavaScript:refresh()", lastUrl(webView));
    }
}

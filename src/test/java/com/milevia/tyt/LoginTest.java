/*
 * Tests the login page's JavaScript bridge, a JsLoginInterface registered as "app" on the login
 * WebView. Setup stores package 1.0.0 in /data/h5/, launches the LOGIN screen and waits until the
 * bridge is registered. A good password stores login state and uid and shows the home fragment
 * while hiding the login fragment. A wrong password keeps the user logged out and passes the
 * server reply to doNativeAjaxCallBack. Offline, the page gets a fail answer and no login request
 * reaches the backend. The version methods answer as on the home page.
 */
package com.milevia.tyt;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.jsInterface.JsLoginInterface;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    private HomeActivity home;
    private WebView loginView;
    private JsLoginInterface page;

    @Before
    public void showLoginPage() throws Exception {
        UserDataBean.getInstance().setVersion("1.0.0");
        UserDataBean.getInstance().setDirPath("/data/h5/");
        home = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.LOGIN));
        loginView = home.findViewById(R.id.webView);
        // The bridge is registered some time after launch, so setup waits for it instead of
        // reading it at once.
        idleUntil(() -> shadowOf(loginView).getJavascriptInterface("app") != null);
        page = (JsLoginInterface) shadowOf(loginView).getJavascriptInterface("app");
    }

    /**
     * This builds the nativeAjax payload: a POST to user/login.do with event "login" and a fixed
     * phone number, where only the password varies.
     */
    private String login(String password) {
        return "{\"params\":{\"type\":\"POST\",\"url\":\"" + backend.baseUrl() + "user/login.do\",\"event\":\"login\","
                + "\"param\":{\"phone\":\"13800000000\",\"password\":\"" + password + "\"}}}";
    }

    @Test
    public void goodLoginStoresUidAndShowsHomePage() throws Exception {
        page.nativeAjax(login("123456"));
        idle();
        assertTrue(UserDataBean.getInstance().isLogin());
        assertEquals("u1001", UserDataBean.getInstance().getUserUid());
        // The home page lives in the fragment tagged "HomeFragment", shown while "LoginFragment"
        // stays hidden.
        View homeView = home.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        WebView homeWebView = homeView.findViewById(R.id.webView);
        assertEquals("file:///data/h5/page/html/homepage.html", lastUrl(homeWebView));
        assertEquals(View.VISIBLE, homeView.getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LoginFragment").isHidden());
    }

    @Test
    public void wrongPasswordAnswersThePageWithTheReply() throws Exception {
        page.nativeAjax(login("bad"));
        idle();
        assertFalse(UserDataBean.getInstance().isLogin());
        String script = lastScript(loginView);
        // A 401 reply still gives requestState success, because the request itself completed. The
        // error code stays inside data for the page to handle.
        assertTrue(script, script.startsWith("doNativeAjaxCallBack(\"{\\\"data\\\":{\\\"code\\\":\\\"401\\\""));
        assertTrue(script.contains("\\\"requestState\\\":\\\"success\\\",\\\"event\\\":\\\"login\\\""));
    }

    @Test
    public void offlineAnswersFail() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        page.nativeAjax(login("123456"));
        idle();
        assertEquals("doNativeAjaxCallBack(\"{\\\"data\\\":\\\"\\\",\\\"requestState\\\":\\\"fail\\\",\\\"event\\\":\\\"login\\\"}\")", lastScript(loginView));
        // Only the request made during launch reached the backend, so the login was never sent.
        assertEquals(1, backend.requests().size());
    }

    @Test
    public void appVersionAnswersCurrentAndNewest() throws Exception {
        UserDataBean.getInstance().setAppVersion("V2.1.0");
        page.getAppVersion();
        idle();
        // The login callback is read with lastScript and has no "JavaScript:" prefix.
        assertEquals("doAppVersionCallBack(\"{\\\"data\\\":{\\\"curVersionName\\\":\\\"V2.0.4\\\",\\\"newVersionName\\\":\\\"V2.1.0\\\"}}\")", lastScript(loginView));
        page.gotoAppStore();
        assertEquals("market://details?id=com.milevia.tyt", nextStarted().getDataString());
    }
}

/*
 * Checks how the screen handles the web page package that its WebView shows. With no stored
 * version, launching the login screen fetches a package, unpacks it into the directory stored in
 * UserDataBean and loads login.html from there. With a matching version and directory already
 * stored, the page loads at once and the backend sees only one request. A "DownZip" broadcast
 * naming a missing archive clears the stored version and shows a toast. The last test calls
 * SettingViewModel.getVersion directly and checks that both versions are stored and the reply data
 * is published.
 */
package com.milevia.tyt;

import android.content.Intent;
import android.webkit.WebView;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.setting.SettingViewModel;
import com.milevia.tyt.setting.bean.VersionResultBean;

import host.DeviceDownloads;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class H5PackageTest extends AppTestBase {

    /**
     * Looking inside the main_home view first limits the webView lookup to that container.
     */
    private WebView loginWebView(HomeActivity home) {
        return home.findViewById(R.id.main_home).findViewById(R.id.webView);
    }

    @Test
    public void newPackageIsDownloadedUnzippedAndShown() throws Exception {
        // The finally block shuts the device down even when an assertion fails, so it does not
        // carry over into later tests.
        DeviceDownloads device = DeviceDownloads.start(app);
        try {
            HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.LOGIN));
            WebView webView = loginWebView(home);
            // The URL changes only after the fetch and unpack finish, so the test waits for it
            // instead of asserting right after launch.
            idleUntil(() -> lastUrl(webView).endsWith("page/html/login.html"));
            String dirPath = UserDataBean.getInstance().getDirPath();
            assertEquals("file://" + dirPath + "page/html/login.html", lastUrl(webView));
            // A second page, homepage.html, existing next to login.html shows that the whole
            // archive was unpacked.
            assertTrue(new File(dirPath, "page/html/homepage.html").isFile());
            assertEquals("1.0.0", UserDataBean.getInstance().getVersion(""));
        } finally {
            device.shutdown();
        }
    }

    @Test
    public void failedUnzipClearsThePackageVersion() throws Exception {
        // Seeding a version and a directory lets launch skip the download, so any failure comes
        // only from the broadcast below.
        UserDataBean.getInstance().setVersion("1.0.0");
        UserDataBean.getInstance().setDirPath("/data/h5/");
        launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.LOGIN));
        File dir = new File(app.getFilesDir(), "html");
        // The zip path names a file that is never written, so unpacking must fail; dirPath keeps
        // the trailing slash that stored paths use.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("DownZip")
                .putExtra("zipPath", new File(app.getFilesDir(), "missing.zip").getPath()).putExtra("dirPath", dir.getPath() + "/"));
        idle();
        // Reading back the default "" shows the version was cleared, not left at 1.0.0.
        assertEquals("", UserDataBean.getInstance().getVersion(""));
        assertEquals("页面更新失败，请重启应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void samePackageVersionShowsThePageWithoutDownload() throws Exception {
        UserDataBean.getInstance().setVersion("1.0.0");
        UserDataBean.getInstance().setDirPath("/data/h5/");
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.LOGIN));
        WebView webView = loginWebView(home);
        idleUntil(() -> lastUrl(webView).equals("file:///data/h5/page/html/login.html"));
        // One request in all means the archive was never fetched.
        assertEquals(1, backend.requests().size());
    }

    @Test
    public void getVersionStoresTheVersionsAndHandsTheDataOn() throws Exception {
        // The backend offers V2.1.0, while V2.0.4 is the installed version: it is the app_version
        // sent in the request and the default passed to getAppVersion.
        backend.setAppVersion("V2.1.0");
        SettingViewModel model = new SettingViewModel();
        List<VersionResultBean.DataBean> answers = new ArrayList<>();
        // observeForever needs no lifecycle owner, and the list collects every published DataBean
        // so the test can wait for the first one.
        Observer<VersionResultBean.DataBean> observer = answers::add;
        model.getResult().observeForever(observer);
        model.getVersion();
        idleUntil(() -> !answers.isEmpty());
        assertEquals("1", answers.get(0).getStatus());
        assertEquals(backend.baseUrl() + "h5/page-1.0.0.zip", answers.get(0).getUrl());
        assertEquals("1.0.0", UserDataBean.getInstance().getVersion(""));
        assertEquals("V2.1.0", UserDataBean.getInstance().getAppVersion("V2.0.4"));
        assertTrue(backend.lastRequest().contains("\"app_version\":\"V2.0.4\""));
    }
}

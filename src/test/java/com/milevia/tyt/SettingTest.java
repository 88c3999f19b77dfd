package com.milevia.tyt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.setting.SettingActivity;
import com.milevia.tyt.setting.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTestBase {

    private SettingActivity settings() {
        return launch(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newVersionRestartsAtLogin() throws Exception {
        SettingActivity settings = settings();
        assertEquals("设置", text(settings, R.id.tv_title));
        assertEquals("V2.0.4", text(settings, R.id.tvVersionValue));
        settings.findViewById(R.id.versionLayout).performClick();
        idleUntil(settings::isFinishing);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.LOGIN, home.getStringExtra("type"));
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        UserDataBean.getInstance().setVersion("1.0.0");
        SettingActivity settings = settings();
        settings.findViewById(R.id.versionLayout).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        settings().findViewById(R.id.aboutUsLayout).performClick();
        Intent intent = nextStarted();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = launch(AboutActivity.class, intent);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("V2.0.4", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutClearsLoginAndReturnsToLoginPage() {
        UserDataBean.getInstance().setLogin(true);
        UserDataBean.getInstance().setUserUid("u1001");
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", HomeActivity.HOME));
        nextStarted();
        SettingActivity settings = settings();
        settings.findViewById(R.id.tvLogout).performClick();
        assertFalse(UserDataBean.getInstance().isLogin());
        assertEquals("", UserDataBean.getInstance().getUserUid());
        assertTrue(home.isFinishing() && settings.isFinishing());
        assertEquals(HomeActivity.LOGIN, nextStarted().getStringExtra("type"));
    }

    @Test
    public void cacheSizeShownAndClearedAfterConfirm() throws Exception {
        File cached = new File(app.getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        SettingActivity settings = settings();
        assertEquals("1.50KB", text(settings, R.id.tvDataValue));
        settings.findViewById(R.id.cleanDataLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals("0K", text(settings, R.id.tvDataValue));
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCacheClearsAtOnce() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.cleanDataLayout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
    }
}

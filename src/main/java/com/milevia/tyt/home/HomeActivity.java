/*
 * Hosts a login fragment and a home fragment in one container and switches between them once a
 * version check is done. initData registers a local receiver for the "DownZip" action and asks the
 * SettingViewModel for the version. A status of "1" starts a download on a background thread; any
 * other status switches page at once. When a "DownZip" broadcast arrives with zip and directory
 * paths, the directory is emptied and the archive unzipped, and only then is the page switched.
 * The choice between home and login follows the stored login flag. Back presses walk the visible
 * web view's history before closing all activities, and permission and activity results are
 * forwarded to the home fragment.
 */
package com.milevia.tyt.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.azhon.basic.base.BaseActivity;
import com.azhon.basic.utils.ActivityUtil;
import com.milevia.tyt.R;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.databinding.ActivityMainHomeBinding;
import com.milevia.tyt.home.fragment.HomeFragment;
import com.milevia.tyt.home.fragment.LoginFragment;
import com.milevia.tyt.setting.SettingViewModel;
import com.milevia.tyt.setting.bean.VersionResultBean;
import com.milevia.tyt.utils.DownloadUtils;
import com.milevia.tyt.utils.MapUtil;
import com.milevia.tyt.utils.ZipUtils;

import java.io.File;

public class HomeActivity extends BaseActivity<SettingViewModel, ActivityMainHomeBinding> {
    /**
     * Compared with the "type" extra in onCreate; only LOGIN is tested, so HOME or any other
     * value, including none, opens the home fragment.
     */
    public static String LOGIN = "login";
    public static String HOME = "home";
    private final static String TAG = "HomeActivity";

    /**
     * The fragment now shown; switchFragment hides it before showing the target and then replaces
     * it.
     */
    private Fragment currentFragment;
    private LoginFragment loginFragment;
    private HomeFragment homeFragment;

    /**
     * Registered in initData and removed in onDestroy; it expects string extras "zipPath" and
     * "dirPath".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive 下载任务已经完成！");
            Toast.makeText(context, "下载任务已经完成！", Toast.LENGTH_SHORT).show();
            // The toast above still shows without an intent; only the unzip step is skipped.
            if (intent == null) {
                return;
            }
            String zipPath = intent.getStringExtra("zipPath");
            String dirPath = intent.getStringExtra("dirPath");
            zipFile(zipPath, dirPath);
        }
    };

    /**
     * Pass LOGIN to start on the login fragment; any other type starts on home.
     */
    public static void startHome(Context context, String type) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int onCreate() {
        return R.layout.activity_main_home;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        //不恢复旧的Fragment，下面重新添加
        super.onCreate(null);
        // Both fragments are created fresh on every creation, but only the one chosen here is
        // added now; the other is added by switchFragment when first needed.
        String type = this.getIntent().getStringExtra("type");
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        homeFragment = new HomeFragment();
        loginFragment = new LoginFragment();
        if (LOGIN.equals(type)) {
            currentFragment = loginFragment;
        } else {
            currentFragment = homeFragment;
        }
        // Tagged with the fragment's simple class name, the same tag switchFragment uses.
        ft.add(R.id.main_home, currentFragment, currentFragment.getClass().getSimpleName());
        // Committing with state loss allowed keeps the commit from throwing if the activity state
        // was already saved.
        ft.show(currentFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter("DownZip");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        // The observer is attached before the request, so the result of getVersion reaches
        // showVersion.
        viewModel.getResult().observe(this, this::showVersion);
        viewModel.getVersion();

    }

    public void change2Home(){
        switchFragment(homeFragment);
    }

    public void change2Login(){
        // The login fragment's setWebView runs before the fragment becomes visible.
        loginFragment.setWebView();
        switchFragment(loginFragment);
    }


    /**
     * Fragment切换
     *
     * @param target
     */
    private void switchFragment(Fragment target) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only the first switch to a fragment adds it to the container; later switches only hide
        // and show.
        if (!target.isAdded()){
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.main_home, target, target.getClass().getSimpleName());
        }
        ft.hide(currentFragment).show(target).commitAllowingStateLoss();
        // Kept in step with what is visible so the next switch hides the right fragment.
        currentFragment = target;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the home fragment has no web view, the back key steps back through the login
            // fragment's history if it can.
            if (homeFragment != null && homeFragment.getSelfWebView() == null) {
                if (loginFragment != null && loginFragment.getSelfWebView().canGoBack()) {
                    loginFragment.getSelfWebView().goBack();
                    return true;
                }
            }
            if (homeFragment != null && homeFragment.getSelfWebView() != null) {
                // An error page on home is dismissed first, using up the back press.
                if (homeFragment.isShowErrorPage()) {
                    homeFragment.removeErrorView();
                    return true;
                } else {
                    if (homeFragment.getSelfWebView() != null && homeFragment.getSelfWebView().canGoBack()) {
                        homeFragment.getSelfWebView().goBack();
                        return true;
                    } else {
                        // With no history left on home, every activity tracked by ActivityUtil is
                        // finished along with this one.
                        ActivityUtil.getInstance().finishAllActivity();
                        finish();
                    }
                }
            }
        }
        // Reached for other keys, or for back when nothing above handled it, such as home having
        // no web view and login being unable to go back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (homeFragment != null){
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected SettingViewModel initViewModel() {
        return ViewModelProviders.of(this).get(SettingViewModel.class);
    }

    @Override
    protected void showError(Object errorMsg) { }

    private void showVersion(VersionResultBean.DataBean result) {
        // For example, status "1" starts a download here and the page switch waits for the unzip;
        // status "0" shows the home or login page at once.
        if (result.getStatus().equals("1")) {
            Log.d(TAG, "进行下载");
            // The download runs off the main thread, and this branch does not switch page itself.
            new Thread(() -> DownloadUtils.downWithUrl(context, result.getUrl())).start();
        } else {
            Log.d(TAG, "显示首页");
            switchPage();
        }
    }

    private void zipFile(String zipFile, String targetDir) {
        try {
            // The target directory is cleared first so files from an earlier unpack do not mix
            // with the new ones.
            MapUtil.deleteDirFile(new File(targetDir));
            ZipUtils.UnZipFolder(zipFile, targetDir);
        } catch (Exception e) {
            e.printStackTrace();
            //解压失败：清除版本号，下次启动重新下载
            UserDataBean.getInstance().setVersion("");
            // Returning here skips switchPage, so the current fragment stays on screen.
            Toast.makeText(context, "页面更新失败，请重启应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the unzip succeeds.
        switchPage();
    }

    private void switchPage() {
        // The login flag stored in UserDataBean decides between the home and login fragments.
        if (UserDataBean.getInstance().isLogin()) {
            change2Home();
        } else {
            change2Login();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so that the home fragment can handle requests it started.
        if (homeFragment != null){
            homeFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // Unregistered before super.onDestroy so no broadcast reaches the receiver after the
            // activity is gone.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}

/*
 * Settings screen that shows a fixed version label and the current cache size, and wires handlers
 * for back, version check, about, logout and cache clearing. A version check goes through
 * SettingViewModel.getVersion. initData observes the view model's result, and showVersion then
 * either restarts the app at home or login, or shows an up-to-date toast. Logout clears the login
 * flag and uid, finishes every activity in the manager, then opens HomeActivity on the login path.
 */
package com.milevia.tyt.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.azhon.basic.base.BaseActivity;
import com.azhon.basic.utils.ActivityUtil;
import com.milevia.tyt.R;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.databinding.ActivitySettingBinding;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.setting.activity.AboutActivity;
import com.milevia.tyt.setting.bean.VersionResultBean;
import com.milevia.tyt.utils.DataCleanManager;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity<SettingViewModel,ActivitySettingBinding> implements View.OnClickListener {


    /**
     * Result of DataCleanManager.getCacheSize: index 0 is compared to "0" to detect an empty
     * cache, and index 1 is shown as the label. It is read once in initView; clearing updates only
     * the label, not this array.
     */
    private String[] cacheSize;

    @Override
    protected SettingViewModel initViewModel() {
        return ViewModelProviders.of(this).get(SettingViewModel.class);
    }

    @Override
    protected void showError(Object error) {
    }

    @Override
    protected int onCreate() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        dataBinding.setTitle("设置");
        // Same literal that SettingViewModel sends as app_version.
        dataBinding.tvVersionValue.setText("V2.0.4");

        dataBinding.toolBar.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dataBinding.versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply reaches showVersion through the observer registered in initData.
                viewModel.getVersion();
            }
        });

        //关于我们
        dataBinding.aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,AboutActivity.class));
            }
        });
        //退出登录
        dataBinding.tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is reset before all activities are finished and the login path is
                // started.
                UserDataBean.getInstance().setLogin(false);
                UserDataBean.getInstance().setUserUid("");
                ActivityUtil.getInstance().finishAllActivity();
                HomeActivity.startHome(context,HomeActivity.LOGIN);
            }
        });

        cacheSize = DataCleanManager.getCacheSize(this);
        dataBinding.tvDataValue.setText(cacheSize[1]);
        dataBinding.cleanDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size marker of "0" shows the success toast right away without asking for
                // confirmation.
                if("0".equals(cacheSize[0])){
                    Toast.makeText(context,"清除缓存成功！",Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(context)
                        .setMessage("确定清除本地缓存？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataCleanManager.clearCache(context);
                                // The label is set directly to "0K" instead of measuring the cache
                                // again.
                                dataBinding.tvDataValue.setText("0K");
                                dialog.dismiss();
                                Toast.makeText(context,"清除缓存成功！",Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        dataBinding.toolBar.tvTitle.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Fires only when the view model publishes a value, which it does only for a reply with
        // code "200".
        viewModel.getResult().observe(this, new Observer<VersionResultBean.DataBean>() {
            @Override
            public void onChanged(VersionResultBean.DataBean dataBean) {
                showVersion(dataBean);
            }
        });
    }

    private void showVersion(VersionResultBean.DataBean dataBean) {
        // Status "1" restarts at home or login depending on the stored login flag; any other
        // status only shows a toast.
        if(dataBean.getStatus().equals("1")){
            //有新版本时重启到首页或登录页
            ActivityUtil.getInstance().finishAllActivity();
            String path;
            if (UserDataBean.getInstance().isLogin()) {
                path = HomeActivity.HOME;
            } else {
                path = HomeActivity.LOGIN;
            }
            HomeActivity.startHome(context, path);
        } else {
            Toast.makeText(SettingActivity.this,"当前已是最新版本，无需更新",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
    }

}

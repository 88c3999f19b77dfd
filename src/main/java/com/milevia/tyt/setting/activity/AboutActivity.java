/*
 * Shows the about screen: onCreate gives the base class the layout to bind, initView titles the
 * toolbar and makes its back arrow close the screen, and initData fills in the app name and a
 * fixed version label.
 */
package com.milevia.tyt.setting.activity;

import android.view.View;

import com.azhon.basic.base.BaseNoModelActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.databinding.ActivityAboutBinding;

/**
 * 关于我们
 */
public class AboutActivity extends BaseNoModelActivity<ActivityAboutBinding> {

    @Override
    protected int onCreate() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        dataBinding.setTitle("关于我们");
        dataBinding.toolBar.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        dataBinding.tvName.setText(R.string.app_name);
        dataBinding.tvVersion.setText("V2.0.4");
    }
}

/*
 * Stand-in for com.azhon.basic (the base library of the app, not served): an activity that binds
 * the layout onCreate() returns, builds its view model, then calls initView() and initData().
 */
package com.azhon.basic.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.azhon.basic.lifecycle.BaseViewModel;
import com.azhon.basic.utils.ActivityUtil;

public abstract class BaseActivity<VM extends BaseViewModel, DB extends ViewDataBinding> extends AppCompatActivity {

    protected DB dataBinding;
    protected VM viewModel;
    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityUtil.getInstance().addActivity(this);
        dataBinding = DataBindingUtil.setContentView(this, onCreate());
        viewModel = initViewModel();
        initView();
        initData();
    }

    /**
     * @return 布局id
     */
    protected abstract int onCreate();

    protected abstract VM initViewModel();

    protected abstract void showError(Object obj);

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.getInstance().removeActivity(this);
    }
}

/*
 * Stand-in for com.azhon.basic (the base library of the app, not served): a fragment that binds
 * the layout onCreate() returns and, once its view exists, builds its view model and calls
 * initView() and initData().
 */
package com.azhon.basic.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.azhon.basic.lifecycle.BaseViewModel;

public abstract class BaseFragment<VM extends BaseViewModel, DB extends ViewDataBinding> extends BaseNoModelFragment<DB> {

    protected VM viewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewModel = initViewModel();
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract VM initViewModel();

    protected abstract void showError(Object obj);
}

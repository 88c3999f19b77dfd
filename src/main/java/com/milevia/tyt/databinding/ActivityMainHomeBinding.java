/*
 * Abstract binding for the main home layout, exposing its one FrameLayout container, mainHome, and
 * no bindable variables. Every inflate overload reaches ViewDataBinding.inflateInternal with
 * R.layout.activity_main_home, and both bind overloads reach ViewDataBinding.bind with that id.
 * DataBindingUtil's default component is used when none is supplied.
 */
package com.milevia.tyt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.R;

public abstract class ActivityMainHomeBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout mainHome;

  protected ActivityMainHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout mainHome) {
    super(_bindingComponent, _root, _localFieldCount);
    // Final and assigned once, so the same container view is returned for the whole life of the
    // binding.
    this.mainHome = mainHome;
  }

  @NonNull
  public static ActivityMainHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainHomeBinding>inflateInternal(inflater, R.layout.activity_main_home, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false: the caller must add the returned root view itself.
    return ViewDataBinding.<ActivityMainHomeBinding>inflateInternal(inflater, R.layout.activity_main_home, null, false, component);
  }

  public static ActivityMainHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper mapping this layout id to ActivityMainHomeBindingImpl.
    return (ActivityMainHomeBinding)bind(component, view, R.layout.activity_main_home);
  }
}

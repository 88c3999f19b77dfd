/*
 * Declares the typed view holder for the activity_pay_result layout: a FrameLayout named main and
 * a WebView, both set once in the constructor and final afterwards. The static inflate overloads
 * create the view tree from the layout, and the bind overloads attach to an existing view. The
 * overloads without a component pass DataBindingUtil's default component, so both paths end in
 * ViewDataBinding keyed by R.layout.activity_pay_result.
 */
package com.milevia.tyt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.R;

public abstract class ActivityPayResultBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout main;

  @NonNull
  public final WebView webView;

  protected ActivityPayResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout main, WebView webView) {
    // The superclass keeps the root view and the local field count; the two view fields are then
    // taken from views the subclass has already located.
    super(_bindingComponent, _root, _localFieldCount);
    this.main = main;
    this.webView = webView;
  }

  @NonNull
  public static ActivityPayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns whatever binding class is registered for it;
    // attachToRoot decides whether the new view is added to root.
    return ViewDataBinding.<ActivityPayResultBinding>inflateInternal(inflater, R.layout.activity_pay_result, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPayResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false inflates the view with no parent, so no layout params from a
    // container are applied.
    return ViewDataBinding.<ActivityPayResultBinding>inflateInternal(inflater, R.layout.activity_pay_result, null, false, component);
  }

  public static ActivityPayResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPayResultBinding bind(@NonNull View view, @Nullable Object component) {
    // bind looks up the binding by the activity_pay_result layout id, so the cast holds only for a
    // view inflated from that layout.
    return (ActivityPayResultBinding)bind(component, view, R.layout.activity_pay_result);
  }
}

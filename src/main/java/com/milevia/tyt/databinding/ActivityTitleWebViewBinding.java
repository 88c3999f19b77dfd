/*
 * Binds the activity_title_web_view layout by holding its root ConstraintLayout, the included
 * toolbar's binding, its WebView and a bindable title string whose setter a subclass must supply.
 * Each inflate and bind overload ends in ViewDataBinding's inflateInternal or bind with this
 * layout id. The shorter forms pass DataBindingUtil's default binding component.
 */
package com.milevia.tyt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.R;

public abstract class ActivityTitleWebViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ToolbarBinding toolBar;

  @NonNull
  public final WebView webView;

  @Bindable
  protected String mTitle;

  protected ActivityTitleWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout main, ToolbarBinding toolBar, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.main = main;
    this.toolBar = toolBar;
    // Registers the included toolbar binding as a child of this one, so the data-binding runtime
    // handles both as one binding tree.
    setContainedBinding(this.toolBar);
    this.webView = webView;
  }

  /**
   * Left to the concrete binding, which stores the value in mTitle and applies it to the views.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static ActivityTitleWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTitleWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the root only supplies layout parameters and the view is returned
    // unattached.
    return ViewDataBinding.<ActivityTitleWebViewBinding>inflateInternal(inflater, R.layout.activity_title_web_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTitleWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTitleWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and no attach, no parent layout parameters are applied to the inflated
    // view.
    return ViewDataBinding.<ActivityTitleWebViewBinding>inflateInternal(inflater, R.layout.activity_title_web_view, null, false, component);
  }

  public static ActivityTitleWebViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTitleWebViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_title_web_view, or the cast to this type fails.
    return (ActivityTitleWebViewBinding)bind(component, view, R.layout.activity_title_web_view);
  }
}

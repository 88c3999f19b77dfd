/*
 * Abstract binding for the about layout. It exposes the included toolbar binding and two text
 * views as final fields, and holds the bindable title whose setter the concrete implementation
 * supplies. The static inflate and bind factories all go to ViewDataBinding.inflateInternal or
 * bind with R.layout.activity_about, using DataBindingUtil's default component when none is given.
 * The mapper then turns that layout id into the concrete class.
 */
package com.milevia.tyt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.R;

public abstract class ActivityAboutBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarBinding toolBar;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvVersion;

  @Bindable
  protected String mTitle;

  protected ActivityAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarBinding toolBar, TextView tvName, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolBar = toolBar;
    // Marks the toolbar binding as a child of this binding, so its rebind requests go through this
    // one.
    setContainedBinding(this.toolBar);
    this.tvName = tvName;
    this.tvVersion = tvVersion;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    // Returns the last value passed to setTitle; it is null until then.
    return mTitle;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads take an untyped component; the non-deprecated ones pass the default
    // component into them.
    return ViewDataBinding.<ActivityAboutBinding>inflateInternal(inflater, R.layout.activity_about, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAboutBinding>inflateInternal(inflater, R.layout.activity_about, null, false, component);
  }

  public static ActivityAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so this cast relies on the mapper's activity_about case building the
    // concrete class.
    return (ActivityAboutBinding)bind(component, view, R.layout.activity_about);
  }
}

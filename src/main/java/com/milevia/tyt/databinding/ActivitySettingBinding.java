package com.milevia.tyt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.R;

/**
 * Holds typed references to the settings screen's views: three LinearLayout rows, three TextViews
 * and the nested ToolbarBinding for the included title bar, plus a bindable title string.
 * Subclasses supply setTitle, which stores mTitle and schedules a rebind, while getTitle only
 * reads the field. The inflate and bind overloads all resolve through R.layout.activity_setting
 * and use DataBindingUtil's default component when none is given.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout aboutUsLayout;

  @NonNull
  public final LinearLayout cleanDataLayout;

  @NonNull
  public final ToolbarBinding toolBar;

  @NonNull
  public final TextView tvDataValue;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvVersionValue;

  @NonNull
  public final LinearLayout versionLayout;

  @Bindable
  protected String mTitle;

  protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout aboutUsLayout, LinearLayout cleanDataLayout, ToolbarBinding toolBar,
      TextView tvDataValue, TextView tvLogout, TextView tvVersionValue,
      LinearLayout versionLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutUsLayout = aboutUsLayout;
    this.cleanDataLayout = cleanDataLayout;
    this.toolBar = toolBar;
    // Registering the toolbar as a contained binding links it to this binding, so rebinds the
    // toolbar requests go through this one.
    setContainedBinding(this.toolBar);
    this.tvDataValue = tvDataValue;
    this.tvLogout = tvLogout;
    this.tvVersionValue = tvVersionValue;
    this.versionLayout = versionLayout;
  }

  /**
   * Implementations store the value in mTitle and mark it dirty; the title reaches the screen only
   * on the next executeBindings.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding class registered for activity_setting; attachToRoot controls whether the
    // inflated tree is added to root.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, null, false, component);
  }

  public static ActivitySettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_setting, because bind resolves the binding by that layout
    // id before the cast.
    return (ActivitySettingBinding)bind(component, view, R.layout.activity_setting);
  }
}

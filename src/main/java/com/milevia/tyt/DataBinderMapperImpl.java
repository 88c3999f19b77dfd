/*
 * Decides which generated binding class to build for an inflated view. getDataBinder first turns
 * the resource layout id into a small local constant through a static table, then switches on that
 * constant to build the matching *BindingImpl with the given component and view. A layout id
 * missing from the table gives null. The multi-view overload always returns null and getLayoutId
 * always returns 0. convertBrIdToString turns binding-variable ids back into names through a
 * nested holder class.
 */
package com.milevia.tyt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.databinding.ActivityAboutBindingImpl;
import com.milevia.tyt.databinding.ActivityLoginBindingImpl;
import com.milevia.tyt.databinding.ActivityMainBindingImpl;
import com.milevia.tyt.databinding.ActivityMainHomeBindingImpl;
import com.milevia.tyt.databinding.ActivityPayResultBindingImpl;
import com.milevia.tyt.databinding.ActivitySettingBindingImpl;
import com.milevia.tyt.databinding.ActivitySplashBindingImpl;
import com.milevia.tyt.databinding.ActivityTitleWebViewBindingImpl;
import com.milevia.tyt.databinding.ToolbarBindingImpl;

/**
 * 布局 id 到绑定类的映射。布局是普通布局（没有 "layout/xxx_0" 的 tag），所以只按布局 id 选绑定类。
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has
     * to mean "not one of these layouts".
     */
    private static final int LAYOUT_ACTIVITYABOUT = 1;

    private static final int LAYOUT_ACTIVITYLOGIN = 2;

    private static final int LAYOUT_ACTIVITYMAIN = 3;

    private static final int LAYOUT_ACTIVITYMAINHOME = 4;

    private static final int LAYOUT_ACTIVITYPAYRESULT = 5;

    private static final int LAYOUT_ACTIVITYSETTING = 6;

    private static final int LAYOUT_ACTIVITYSPLASH = 7;

    private static final int LAYOUT_ACTIVITYTITLEWEBVIEW = 8;

    private static final int LAYOUT_TOOLBAR = 9;

    /**
     * The capacity of 9 matches the nine put calls below; the keys are R.layout resource ids and
     * the values are the local constants.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_home, LAYOUT_ACTIVITYMAINHOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pay_result, LAYOUT_ACTIVITYPAYRESULT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_title_web_view, LAYOUT_ACTIVITYTITLEWEBVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar, LAYOUT_TOOLBAR);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.toolbar maps to 9 and selects ToolbarBindingImpl, while an id missing
        // from the table gives 0 and matches no case.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        switch (localizedLayoutId) {
            case LAYOUT_ACTIVITYABOUT:
                return new ActivityAboutBindingImpl(component, view);
            case LAYOUT_ACTIVITYLOGIN:
                return new ActivityLoginBindingImpl(component, view);
            case LAYOUT_ACTIVITYMAIN:
                return new ActivityMainBindingImpl(component, view);
            case LAYOUT_ACTIVITYMAINHOME:
                return new ActivityMainHomeBindingImpl(component, view);
            case LAYOUT_ACTIVITYPAYRESULT:
                return new ActivityPayResultBindingImpl(component, view);
            case LAYOUT_ACTIVITYSETTING:
                return new ActivitySettingBindingImpl(component, view);
            case LAYOUT_ACTIVITYSPLASH:
                return new ActivitySplashBindingImpl(component, view);
            case LAYOUT_ACTIVITYTITLEWEBVIEW:
                return new ActivityTitleWebViewBindingImpl(component, view);
            case LAYOUT_TOOLBAR:
                return new ToolbarBindingImpl(component, view);
        }
        // Reached for any layout id that is not in the table, including the 0 that comes back for
        // a missing key.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // 没有 <merge> 根的绑定布局
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 布局不带 tag，按 tag 查不到布局
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for any id other than 0, 1 or 2.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * The holder's static block runs only when convertBrIdToString first reads sKeys, so the names
     * are built on first use.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.model, "model");
            sKeys.put(BR.title, "title");
        }
    }
}

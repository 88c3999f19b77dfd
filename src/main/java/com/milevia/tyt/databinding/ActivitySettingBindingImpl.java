/*
 * Implements the settings binding: it finds seven views by id, turns the included toolbar view
 * into a ToolbarBinding and forwards the title variable into that toolbar. setTitle sets bit 0x1
 * and requests a rebind. executeBindings then copies mTitle into toolBar.setTitle and runs the
 * toolbar's own pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner also act
 * on the toolbar, which keeps parent and child in step.
 */
package com.milevia.tyt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.milevia.tyt.BR;
import com.milevia.tyt.R;

public class ActivitySettingBindingImpl extends ActivitySettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // 布局里没有生成的 tag，控件都按 id 找
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.aboutUsLayout, 0);
        sViewsWithIds.put(R.id.cleanDataLayout, 1);
        // Slot 2 is the root view of the included toolbar layout; bindToolBar converts it instead
        // of casting it.
        sViewsWithIds.put(R.id.toolBar, 2);
        sViewsWithIds.put(R.id.tvDataValue, 3);
        sViewsWithIds.put(R.id.tvLogout, 4);
        sViewsWithIds.put(R.id.tvVersionValue, 5);
        sViewsWithIds.put(R.id.versionLayout, 6);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivitySettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, one per id registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivitySettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[1]
            , bindToolBar(bindingComponent, bindings[2])
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[6]
            );
        setRootTag(root);
        invalidateAll();
    }

    // include 的标题栏没有 tag：按 id 找到后绑定成 ToolbarBinding
    private static ToolbarBinding bindToolBar(DataBindingComponent bindingComponent, Object view) {
        // bind looks up the binding for R.layout.toolbar on this view, so the included view must
        // have been inflated from that layout.
        return (ToolbarBinding) bind(bindingComponent, (View) view, R.layout.toolbar);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 means everything is dirty and setTitle adds 0x1; executeBindings tests 0x3,
            // so either bit pushes the title to the toolbar.
            mDirtyFlags = 0x2L;
        }
        // The toolbar is invalidated as well, because its own flags decide whether its tvTitle is
        // refreshed.
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts as pending here, because executeBindings runs it
        // through executeBindingsOn.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.title is accepted and any other id returns false; a value that is not a String
        // fails the cast.
        if (BR.title == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property observers are notified before the rebind is requested; the view itself changes
        // only when the bindings execute.
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toolbar is given the same owner, so both bindings share one lifecycle.
        toolBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setTitle that arrives during
            // this pass sets a fresh bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, after setTitle alone dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the
        // title is pushed to the toolbar.
        String title = mTitle;
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // 标题交给 include 的标题栏显示
            this.toolBar.setTitle(title);
        }
        // Runs the toolbar's pending bindings immediately, so its TextView shows the title set
        // above within the same pass.
        executeBindingsOn(toolBar);
    }
}

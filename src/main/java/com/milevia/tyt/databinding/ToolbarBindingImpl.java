/*
 * Implements the toolbar binding: it finds the back icon and the title text by id and keeps one
 * expression, the title string shown in tvTitle. setTitle sets dirty bit 0x1 and invalidateAll
 * sets 0x2. When either bit is set, executeBindings writes mTitle into tvTitle and clears the
 * flags.
 */
package com.milevia.tyt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.BR;
import com.milevia.tyt.R;

public class ToolbarBindingImpl extends ToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // 布局里没有生成的 tag，控件都按 id 找
        sViewsWithIds = new SparseIntArray();
        // Slot 0 becomes ivBack and slot 1 tvTitle, matching the casts in the private constructor.
        sViewsWithIds.put(R.id.iv_back, 0);
        sViewsWithIds.put(R.id.tv_title, 1);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, one per registered id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[0]
            , (TextView) bindings[1]
            );
        setRootTag(root);
        // Schedules the first pass, which writes the current mTitle, possibly null, into tvTitle.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 forces a full refresh whether or not a title was ever set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.title is handled; any other id returns false.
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
            // OR-ing keeps any 0x2 that invalidateAll left pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setTitle during this pass
            // schedules another one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = mTitle;
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // For example, dirtyFlags 0x1 gives 0x1 & 0x3 = 0x1, so tvTitle receives mTitle; a
            // null title is passed to setText as it is.
            this.tvTitle.setText(title);
        }
    }
}

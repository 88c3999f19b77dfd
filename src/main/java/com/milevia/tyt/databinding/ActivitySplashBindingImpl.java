/*
 * Implements the splash binding, whose only expression sends clicks on tvCount to the model's
 * finishAd method. setModel sets dirty bit 0x1 and invalidateAll sets 0x2. On either bit,
 * executeBindings builds or reuses a single OnClickListenerImpl holding the current model and
 * installs it on tvCount. A null model leaves tvCount with a null listener.
 */
package com.milevia.tyt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.milevia.tyt.BR;
import com.milevia.tyt.R;
import com.milevia.tyt.splash.SplashActivity;

public class ActivitySplashBindingImpl extends ActivitySplashBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // 布局里没有生成的 tag，控件都按 id 找
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clBg, 0);
        sViewsWithIds.put(R.id.tvCount, 1);
    }

    // listeners
    private OnClickListenerImpl mModelFinishAdAndroidViewViewOnClickListener;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivitySplashBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, filled by id as registered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            , (TextView) bindings[1]
            );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 stands for a full refresh; when the constructor calls this, it schedules the
            // first pass, which wires the listener.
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
        // Only BR.model is handled; other ids return false and change nothing.
        if (BR.model == variableId) {
            setModel((SplashActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable SplashActivity model) {
        this.mModel = model;
        synchronized(this) {
            // OR-ing keeps any bit already pending, such as 0x2 from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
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
            // The flags are copied and cleared under the lock, so a concurrent setModel sets a new
            // bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SplashActivity model = mModel;
        // Stays null unless the model is non-null, which is how removing the model clears the
        // listener.
        OnClickListenerImpl modelFinishAdAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (model != null) {
                // model::finishAd
                modelFinishAdAndroidViewViewOnClickListener = (((mModelFinishAdAndroidViewViewOnClickListener == null) ? (mModelFinishAdAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mModelFinishAdAndroidViewViewOnClickListener).setValue(model));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // For example, with dirtyFlags 0x1 and a null model, the listener stays null and
            // tvCount's click handler is removed.
            this.tvCount.setOnClickListener(modelFinishAdAndroidViewViewOnClickListener);
        }
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private SplashActivity value;

        /**
         * Returns this only when value is non-null, so the caller gets null for a null model and
         * installs no listener.
         */
        public OnClickListenerImpl setValue(SplashActivity value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Passes the clicked view to finishAd on whatever model the last setValue stored.
            this.value.finishAd(arg0);
        }
    }
}

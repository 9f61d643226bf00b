/*
 * Binds a layout that has no id-mapped views, so its root alone becomes contentView. With both
 * tables null, mapBindings fills a single slot. The dirty flag, set by invalidateAll and cleared
 * by executeBindings, is the only state kept.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SingleViewBinding extends SingleViewBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // Null means no view is looked up by id; only the root is collected.
        sViewsWithIds = null;
    }

    public SingleViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 1 holds just the root at slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private SingleViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root, cast only to View so any root type fits.
        super(bindingComponent, root, 0, (View) bindings[0]);
        // Overwritten by 1 when invalidateAll runs.
        this.mDirtyFlags = -1;
        // There is no separate root field here, so the root's tag is cleared through contentView.
        this.contentView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

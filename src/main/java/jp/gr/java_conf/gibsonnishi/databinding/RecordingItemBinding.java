/*
 * Binds a recording list row, giving RecordingItemBaseBinding a check box, four text views and two
 * image views found by id. mapBindings places each view in the slot set by the static table, and
 * the private constructor casts the slots in the order the base constructor takes them. A dirty
 * flag, set on invalidateAll and cleared on executeBindings, is the only state, since no variables
 * or observed fields exist.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class RecordingItemBinding extends RecordingItemBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mRootView;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 7 here must match the indexes used in the private constructor.
        sViewsWithIds.put(R.id.name, 1);
        sViewsWithIds.put(R.id.duration, 2);
        sViewsWithIds.put(R.id.storage_icon, 3);
        sViewsWithIds.put(R.id.storage_legacy_icon, 4);
        sViewsWithIds.put(R.id.date, 5);
        sViewsWithIds.put(R.id.size, 6);
        sViewsWithIds.put(R.id.check_box, 7);
    }

    public RecordingItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 8: the root at slot 0 plus the seven ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered, so every call returns false and triggers nothing.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only the pending flag is cleared; no view is written here.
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
            // Set under the lock and then followed by requestRebind, so hasPendingBindings is true
            // from here until the next executeBindings.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private RecordingItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts run check_box (7), date (5), duration (2), name (1), size (6), storage_icon (3)
        // and storage_legacy_icon (4); a wrong view type at any slot fails here with
        // ClassCastException.
        super(bindingComponent, root, 0, (AppCompatCheckBox) bindings[7], (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[6], (AppCompatImageView) bindings[3], (AppCompatImageView) bindings[4]);
        // Replaced by 1 when invalidateAll runs at the end of this constructor.
        this.mDirtyFlags = -1;
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

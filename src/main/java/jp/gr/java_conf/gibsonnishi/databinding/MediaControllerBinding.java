/*
 * Binds the media controller layout to the ten views of MediaControllerBaseBinding. mapBindings
 * collects the views into slots by id, the private constructor casts each slot to its field, and a
 * dirty flag tracks whether a rebind is pending. There are no variables or observed fields, so
 * executing only clears that flag.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class MediaControllerBinding extends MediaControllerBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mRootView;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 10 feed the casts in the private constructor.
        sViewsWithIds.put(R.id.media_title, 1);
        sViewsWithIds.put(R.id.progress_layout, 2);
        sViewsWithIds.put(R.id.playSeekBar, 3);
        sViewsWithIds.put(R.id.time, 4);
        sViewsWithIds.put(R.id.total, 5);
        sViewsWithIds.put(R.id.buttonRepeat, 6);
        sViewsWithIds.put(R.id.button_previous, 7);
        sViewsWithIds.put(R.id.buttonPlay, 8);
        sViewsWithIds.put(R.id.button_next, 9);
        sViewsWithIds.put(R.id.buttonClose, 10);
    }

    public MediaControllerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 11 covers the root at slot 0 and the ten id slots 1 to 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields are registered, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all that executing does; no view value is set here.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock as the writes in executeBindings and invalidateAll.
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
        // The flag is set before the rebind is requested, so a pending check made before
        // executeBindings runs reports true.
        requestRebind();
    }

    private MediaControllerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at its slot; for example, slot 3 holds the
        // playSeekBar id and is cast to AppCompatSeekBar, while slot 2 (progress_layout) is cast
        // to ConstraintLayout.
        super(bindingComponent, root, 0, (AppCompatImageButton) bindings[10], (AppCompatImageButton) bindings[9], (AppCompatImageButton) bindings[8], (AppCompatImageButton) bindings[7], (AppCompatImageButton) bindings[6], (TextView) bindings[1], (AppCompatSeekBar) bindings[3], (ConstraintLayout) bindings[2], (TextView) bindings[4], (TextView) bindings[5]);
        // invalidateAll, at the end of this constructor, overwrites this with 1.
        this.mDirtyFlags = -1;
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

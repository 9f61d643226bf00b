/*
 * Binds the playback list screen, whose layout includes the media controller layout as a nested
 * binding in slot 1 and has six id-mapped views in slots 2 to 7. It passes work on to that nested
 * binding: invalidateAll invalidates it too, executeBindings runs it, and hasPendingBindings is
 * true if either this flag or the nested one is set. PlaybackListBaseBinding's constructor has
 * already registered the nested binding as contained.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.gr.java_conf.gibsonnishi.actionmode.view.ActionModeIconBar;
import jp.gr.java_conf.gibsonnishi.myvoicememo.R;
import jp.gr.java_conf.gibsonnishi.ui.view.BlockScreen;

public class PlaybackListBinding extends PlaybackListBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mRootView;

    static {
        // Sized 8 to match the slot count given to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // the media_controller layout is included into the root view as binding 1
        sIncludes.setIncludes(
                0,
                new String[]{"media_controller"},
                new int[]{1},
                new int[]{R.layout.media_controller}
        );
        // Ids start at slot 2 because the include takes slot 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.blockScreen, 3);
        sViewsWithIds.put(R.id.empty, 4);
        sViewsWithIds.put(R.id.file_loading, 5);
        sViewsWithIds.put(R.id.loading_message, 6);
        sViewsWithIds.put(R.id.bottom_navigation, 7);
    }

    public PlaybackListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: root at 0, the included media controller at 1, and ids at 2 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // One local field is declared in the constructor, yet this returns false for it, so no
        // field change marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        // Runs the nested media controller bindings after clearing this flag, so one
        // executeBindings call settles both.
        ViewDataBinding.executeBindingsOn(this.mediaController);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This binding's own flag is checked first, under the lock; the nested binding is
            // asked only when this one is clean, and outside the lock.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.mediaController.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This binding uses 2 as its dirty value where the single-level ones use 1; any
            // nonzero value counts as pending.
            this.mDirtyFlags = 2;
        }
        // Invalidating the nested binding keeps hasPendingBindings true until executeBindings also
        // reaches it.
        this.mediaController.invalidateAll();
        requestRebind();
    }

    private PlaybackListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 1 here; slot 1 is cast to MediaControllerBaseBinding because
        // mapBindings places the included layout's binding there, not a view.
        super(bindingComponent, root, 1, (BlockScreen) bindings[3], (ActionModeIconBar) bindings[7], (TextView) bindings[4], (ProgressBar) bindings[5], (TextView) bindings[6], (MediaControllerBaseBinding) bindings[1], (RecyclerView) bindings[2]);
        // invalidateAll, at the end of this constructor, replaces this with 2.
        this.mDirtyFlags = -1;
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

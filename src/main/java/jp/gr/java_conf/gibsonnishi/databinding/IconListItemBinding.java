/*
 * Binds the icon list item layout to the three views declared in ListItemBaseBinding, with no
 * variables or observed fields. The static id table tells mapBindings which array slot each view
 * lands in, and the private constructor casts those slots into the base fields. A dirty flag is
 * the only state: invalidateAll sets it, executeBindings clears it, and hasPendingBindings reports
 * it.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class IconListItemBinding extends ListItemBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mRootView;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_image, 1);
        // The text id's slot, 2, is what the constructor casts to TextView.
        sViewsWithIds.put(R.id.text, 2);
        sViewsWithIds.put(R.id.detail, 3);
    }

    public IconListItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 4 is the root at slot 0 plus the three id slots 1 to 3 from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, since the local field count is 0, so no change can mark this
        // binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing bound, executing only clears the flag, so hasPendingBindings turns
            // false.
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

    private IconListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order follows sViewsWithIds: detail is slot 3, iconImage slot 1 and text slot 2, so
        // a changed id table must change these indexes too.
        super(bindingComponent, root, 0, (TextView) bindings[3], (AppCompatImageView) bindings[1], (TextView) bindings[2]);
        // invalidateAll, called at the end of this constructor, replaces this with 1, so the
        // binding starts out pending.
        this.mDirtyFlags = -1;
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        // Records this binding on the root view after the root's tag is cleared; invalidateAll
        // comes last so requestRebind runs on a fully built binding.
        setRootTag(root);
        invalidateAll();
    }
}

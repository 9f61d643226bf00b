/*
 * Binds the transfer progress layout to InformationBinding, passing it a button, a scroll view, a
 * progress bar and four text views located by id. mapBindings collects them into eight slots, and
 * the private constructor casts each slot to its type. The dirty flag is the only state. Nothing
 * is bound from variables or observed fields, so executeBindings only marks the binding clean.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class TransferProgressBinding extends InformationBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mRootView;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the slot number decides which cast in the constructor receives the view.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.subtitle, 2);
        sViewsWithIds.put(R.id.progress, 3);
        sViewsWithIds.put(R.id.transfer_size, 4);
        sViewsWithIds.put(R.id.message_scroll, 5);
        sViewsWithIds.put(R.id.message, 6);
        sViewsWithIds.put(R.id.close, 7);
    }

    public TransferProgressBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root at 0 plus seven ids at 1 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local field is registered, so this always returns false.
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
            // True only between an invalidateAll and the next executeBindings.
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
            // Written under the lock, so a concurrent hasPendingBindings sees either 0 or 1.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private TransferProgressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots run close (7), message (6), message_scroll (5), progress (3), subtitle (2), title
        // (1) and then transfer_size (4); each cast must match the view type declared at that id.
        super(bindingComponent, root, 0, (Button) bindings[7], (TextView) bindings[6], (ScrollView) bindings[5], (ContentLoadingProgressBar) bindings[3], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[4]);
        // Replaced by 1 in the invalidateAll call at the end of this constructor.
        this.mDirtyFlags = -1;
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        // Called last, so the binding is built and tagged before a rebind is requested.
        invalidateAll();
    }
}

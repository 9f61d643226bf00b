/*
 * Binds a dialog layout that declares no variables. On construction it maps the layout's views
 * into a seven-slot array, hands slots 1 to 6 to the base class fields and keeps slot 0 as the
 * ConstraintLayout root. A single dirty flag tracks pending work: the constructor calls
 * invalidateAll, which sets the flag and requests a rebind, and executeBindings only clears it
 * again, because there is nothing to update.
 */
package jp.gr.java_conf.gibsonnishi.dialog.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class DialogBindingImpl extends DialogBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each id maps to an array slot from 1 to 6, and slot 0 is left for the root view.
        sViewsWithIds.put(R.id.btn_cancel, 1);
        sViewsWithIds.put(R.id.btn_ok, 2);
        sViewsWithIds.put(R.id.hint_image, 3);
        sViewsWithIds.put(R.id.scroll, 4);
        sViewsWithIds.put(R.id.message, 5);
        sViewsWithIds.put(R.id.title, 6);
    }

    @NonNull
    private final ConstraintLayout root;

    private long mDirtyFlags = -1;

    public DialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for 7 slots, the root plus the six views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, sViewsWithIds));
    }

    private DialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 (message) is passed before slot 4 (scroll) to match the base constructor's
        // parameter order, and the local field count is 0 because no observable fields are
        // tracked.
        super(bindingComponent, root, 0, (Button) bindings[1], (Button) bindings[2], (ImageView) bindings[3],
                (TextView) bindings[5], (ScrollView) bindings[4], (TextView) bindings[6]);
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value 1 is the only flag used, and hasPendingBindings reports true until
            // executeBindings resets it to 0.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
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
            mDirtyFlags = 0;
        }
    }
}

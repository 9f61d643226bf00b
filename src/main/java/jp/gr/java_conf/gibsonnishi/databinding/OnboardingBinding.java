/*
 * Binds the onboarding layout to PagerBinding, feeding it two buttons, a ViewPager and a
 * SmartTabLayout found by id. mapBindings fills five slots and the private constructor casts them.
 * A dirty flag is the only state kept: invalidateAll sets it and executeBindings clears it. No
 * variables or observed fields exist, so a rebind changes no view.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class OnboardingBinding extends PagerBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout mRootView;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewpager, 1);
        sViewsWithIds.put(R.id.btn_skip, 2);
        sViewsWithIds.put(R.id.viewpager_tab, 3);
        sViewsWithIds.put(R.id.btn_next, 4);
    }

    public OnboardingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four ids at 1 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so none is set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for any field, since none is registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so only the pending flag is reset to 0.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, since the constructor ends
            // in invalidateAll.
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
            // Sets 1 under the lock before requestRebind, so the pending state is visible to
            // hasPendingBindings.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private OnboardingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is btn_next (slot 4), btn_skip (slot 2), viewpager (slot 1) and
        // viewpager_tab (slot 3); moving an id to another slot means moving its index here.
        super(bindingComponent, root, 0, (AppCompatButton) bindings[4], (AppCompatButton) bindings[2], (ViewPager) bindings[1], (SmartTabLayout) bindings[3]);
        this.mDirtyFlags = -1;
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        // Stores this binding on the root view once the root's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }
}

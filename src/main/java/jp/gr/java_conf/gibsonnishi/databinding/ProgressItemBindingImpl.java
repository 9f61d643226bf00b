/*
 * Finds the five views of a progress item layout and passes them to ProgressItemBinding.
 * mapBindings fills a six-slot array, with the root in slot 0 and each view with an id at the slot
 * its id maps to. The private constructor then casts those slots into the parent's parameter
 * order. The only binding state is mDirtyFlags, which invalidateAll sets and executeBindings
 * clears under this object's lock.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class ProgressItemBindingImpl extends ProgressItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots follow this list, not the field order: percent is slot 2 but the last constructor
    // argument.
    sViewsWithIds.put(R.id.current_items, 1);
    sViewsWithIds.put(R.id.percent, 2);
    sViewsWithIds.put(R.id.current_progress, 3);
    sViewsWithIds.put(R.id.name, 4);
    sViewsWithIds.put(R.id.message, 5);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public ProgressItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots: the root plus the five views with ids.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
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
    synchronized (ProgressItemBindingImpl.this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (ProgressItemBindingImpl.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (ProgressItemBindingImpl.this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  private ProgressItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: the name argument is bindings[4] because R.id.name maps to 4; message comes from
    // slot 5 and currentProgress from slot 3.
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (ProgressBar) bindings[3]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        , (TextView) bindings[2]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}

/*
 * Finds the toolbar and the recycler view in an inflated list layout and passes them to
 * ListFragmentBinding. The public constructor builds a three-slot array with mapBindings. The
 * private one casts the slots, tags the root and invalidates, so one empty binding pass is pending
 * right after creation. With no variables, setVariable always returns false and executeBindings
 * only resets mDirtyFlags.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class ListFragmentBindingImpl extends ListFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The toolbar gets slot 1 and the recycler view slot 2, the reverse of the super constructor's
    // argument order.
    sViewsWithIds.put(R.id.tool_bar, 1);
    sViewsWithIds.put(R.id.recyclerView, 2);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public ListFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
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
    synchronized (ListFragmentBindingImpl.this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (ListFragmentBindingImpl.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    // The flag is set under the lock before requestRebind, so a concurrent hasPendingBindings
    // already sees the pass as pending.
    synchronized (ListFragmentBindingImpl.this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  private ListFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts reorder the slots to match the parameters: bindings[2] becomes recyclerView and
    // bindings[1] becomes toolBar. Swapping them would throw ClassCastException.
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[2]
        , (Toolbar) bindings[1]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}

/*
 * Maps an inflated storage-information layout into a seven-slot array and hands its six views to
 * StorageInfoBinding. Only mDirtyFlags carries state. invalidateAll sets it, executeBindings
 * clears it and hasPendingBindings reads it, all under this object's lock.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class StorageInfoBindingImpl extends StorageInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The slot numbers must match the casts in the private constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.icon, 1);
    sViewsWithIds.put(R.id.information, 2);
    sViewsWithIds.put(R.id.storage_usage, 3);
    sViewsWithIds.put(R.id.storage_size, 4);
    sViewsWithIds.put(R.id.storage_rate, 5);
    sViewsWithIds.put(R.id.loading, 6);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public StorageInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven slots: the root at 0 plus the six ids.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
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
    synchronized (StorageInfoBindingImpl.this) {
      // Nothing is bound to the six views, so the pass only marks the binding clean.
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (StorageInfoBindingImpl.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (StorageInfoBindingImpl.this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  private StorageInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: storage_usage sits in slot 3 and is passed last as storageUsage, while loading, at
    // slot 6, is the third argument.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (ProgressBar) bindings[6]
        , (ProgressBar) bindings[5]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    mboundView0.setTag(null);
    setRootTag(root);
    // This runs after the root is tagged, so a new panel reports a pending pass from the start.
    invalidateAll();
  }

}

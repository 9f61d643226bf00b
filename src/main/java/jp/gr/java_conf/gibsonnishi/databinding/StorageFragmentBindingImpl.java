/*
 * Builds the storage screen binding from a nine-slot array that holds plain views and three
 * included layouts, then passes them to StorageFragmentBinding. Unlike the other bindings here,
 * its binding pass, pending check and invalidation each fan out to the two storage-information
 * children and the transfer-progress child. The whole screen therefore counts as pending while any
 * part of it is.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class StorageFragmentBindingImpl extends StorageFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Nine slots in all. For each parent slot, setIncludes records which slots hold included
    // layouts and which layout each one inflates.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0, new String[]{"transfer_progress"}, new int[]{5}, new int[]{R.layout.transfer_progress});
    // Slot 1, the inner ConstraintLayout, contains both storage_information includes. They land in
    // slots 3 and 4 and become storageInformation1 and storageInformation2.
    sIncludes.setIncludes(1, new String[]{"storage_information", "storage_information"}, new int[]{3, 4}, new int[]{R.layout.storage_information, R.layout.storage_information});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.transfer_button, 2);
    sViewsWithIds.put(R.id.tool_bar, 6);
    sViewsWithIds.put(R.id.free_space, 7);
    sViewsWithIds.put(R.id.scroll_view, 8);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  @NonNull
  private final ConstraintLayout mboundView1;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public StorageFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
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
    synchronized (StorageFragmentBindingImpl.this) {
      // The own flag is cleared first, then each child runs its own pending pass in turn.
      mDirtyFlags = 0L;
    }
    // batch finished
    ViewDataBinding.executeBindingsOn(storageInformation1);
    ViewDataBinding.executeBindingsOn(storageInformation2);
    ViewDataBinding.executeBindingsOn(transferProgress);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (StorageFragmentBindingImpl.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The own flag is checked under the lock and the children outside it. The first pending one
    // ends the search, so a pending storageInformation1 returns true without asking the other two.
    if (storageInformation1.hasPendingBindings()) {
      return true;
    }
    if (storageInformation2.hasPendingBindings()) {
      return true;
    }
    if (transferProgress.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (StorageFragmentBindingImpl.this) {
      // Any nonzero value marks this binding pending. The children are then invalidated, so each
      // of them reports pending too.
      mDirtyFlags = 8L;
    }
    storageInformation1.invalidateAll();
    storageInformation2.invalidateAll();
    transferProgress.invalidateAll();
    requestRebind();
  }

  private StorageFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 3
        , (TextView) bindings[7]
        , (StorageInfoBinding) bindings[3]
        , (ScrollView) bindings[8]
        , (StorageInfoBinding) bindings[4]
        , (Toolbar) bindings[6]
        , (View) bindings[2]
        , (InformationBinding) bindings[5]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    mboundView0.setTag(null);
    // Slot 1 is the ConstraintLayout that hosts both storage-information includes; it has no
    // public field.
    mboundView1 = (ConstraintLayout) bindings[1];
    mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}

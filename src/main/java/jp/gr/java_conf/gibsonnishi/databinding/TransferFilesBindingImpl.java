/*
 * Binds a LinearLayout root with nine exposed views and one private FrameLayout, and no variables.
 * mapBindings fills an eleven-slot array, the private constructor casts each slot to its field,
 * and dirtyFlags alone tracks whether a rebind is pending.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class TransferFilesBindingImpl extends TransferFilesBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;
  
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  
  /**
   * -1 keeps hasPendingBindings true until executeBindings first clears it.
   */
  private long dirtyFlags = -1L;
  
  /**
   * Kept private and not exposed; it comes from slot 1, which viewIdMap does not list.
   */
  @NonNull
  private final FrameLayout mboundView1;
  
  @NonNull
  private final LinearLayout rootlayout;
  
  static {
    // Numbering starts at 2 because slot 0 is the root and slot 1 is the FrameLayout; 10 is the
    // highest slot, hence 11 slots.
    viewIdMap.put(R.id.transfer_button, 2);
    viewIdMap.put(R.id.tool_bar, 3);
    viewIdMap.put(R.id.internal_files, 4);
    viewIdMap.put(R.id.sd_files, 5);
    viewIdMap.put(R.id.progress_subtitle, 6);
    viewIdMap.put(R.id.progress, 7);
    viewIdMap.put(R.id.progress_message, 8);
    viewIdMap.put(R.id._layout, 9);
    viewIdMap.put(R.id.usable_space, 10);
  }
  
  public TransferFilesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIdMap));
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
      // There are no expressions, so a run only clears the flag.
      this.dirtyFlags = 0L;
      return;
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0L)
        return true; 
      return false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 1L;
    } 
    requestRebind();
  }
  
  private TransferFilesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow viewIdMap, not parameter order: _layout 9, internalFiles 4, progress 7,
    // progressMessage 8, progressSubtitle 6, sdFiles 5, toolBar 3, transferButton 2, usableSpace
    // 10.
    super(bindingComponent, root, 0, (LinearLayout)bindings[9], (TextView)bindings[4], (ContentLoadingProgressBar)bindings[7], (TextView)bindings[8], (TextView)bindings[6], (TextView)bindings[5], (Toolbar)bindings[3], (View)bindings[2], (TextView)bindings[10]);
    this.rootlayout = (LinearLayout)bindings[0];
    this.rootlayout.setTag(null);
    this.mboundView1 = (FrameLayout)bindings[1];
    // The tags on the root and on slot 1 are cleared before setRootTag tags the root.
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}

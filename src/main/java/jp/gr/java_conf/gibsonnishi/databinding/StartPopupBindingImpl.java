/*
 * Concrete binding for a popup whose ConstraintLayout root holds a toolbar, a message layout, a
 * container, a start button and two text views. mapBindings collects seven views by slot, the
 * private constructor casts each slot into its inherited field, and dirtyFlags records whether a
 * rebind is pending; there are no variables to bind.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class StartPopupBindingImpl extends StartPopupBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;
  
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  
  /**
   * -1 marks everything pending until executeBindings zeroes it; invalidateAll later sets it to 1.
   */
  private long dirtyFlags = -1L;
  
  @NonNull
  private final ConstraintLayout mboundView0;
  
  static {
    // Slots 1 to 6 are mapped here, and the root takes slot 0, hence the count of 7.
    viewIdMap.put(R.id.toolbar, 1);
    viewIdMap.put(R.id.message_layout, 2);
    viewIdMap.put(R.id.container, 3);
    viewIdMap.put(R.id.btn_start, 4);
    viewIdMap.put(R.id.version, 5);
    viewIdMap.put(R.id.pop_message, 6);
  }
  
  public StartPopupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewIdMap));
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
      // No expressions exist, so a run only resets the flag.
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
    // Called outside the lock, after the flag is set.
    requestRebind();
  }
  
  private StartPopupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The super parameter order differs from slot order: button 4, container 3, message layout 2,
    // pop message 6, toolbar 1, version 5.
    super(bindingComponent, root, 0, (AppCompatButton)bindings[4], (FrameLayout)bindings[3], (ConstraintLayout)bindings[2], (TextView)bindings[6], (Toolbar)bindings[1], (TextView)bindings[5]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    // The root keeps slot 0, and its tag is cleared before setRootTag runs.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}

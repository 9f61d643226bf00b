/*
 * Binds a ConstraintLayout root holding a toolbar, a fragment frame, an ad frame and a loading
 * text, with no variables. mapBindings fills a five-slot array, the private constructor casts
 * slots into inherited fields, and dirtyFlags tracks whether a rebind is pending.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;

public class ToolbarFrameBindingImpl extends ToolbarFrameBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;
  
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  
  /**
   * All bits are set at the start, so hasPendingBindings is true before the first executeBindings.
   */
  private long dirtyFlags = -1L;
  
  @NonNull
  private final ConstraintLayout rootlayout;
  
  static {
    // Slots 1 to 4 here plus the root at 0 give the count of 5 passed below.
    viewIdMap.put(R.id.tool_bar, 1);
    viewIdMap.put(R.id.fragment_layout, 2);
    viewIdMap.put(R.id.adView, 3);
    viewIdMap.put(R.id.adLoading, 4);
  }
  
  public ToolbarFrameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewIdMap));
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
      // There is nothing to evaluate, so a run just marks the binding clean.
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
      // Written under the instance lock that hasPendingBindings also takes.
      this.dirtyFlags = 1L;
    } 
    requestRebind();
  }
  
  private ToolbarFrameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are read in reverse: adLoading 4, adView 3, fragmentLayout 2, toolBar 1; a change to
    // viewIdMap must change these casts as well.
    super(bindingComponent, root, 0, (TextView)bindings[4], (FrameLayout)bindings[3], (FrameLayout)bindings[2], (Toolbar)bindings[1]);
    this.rootlayout = (ConstraintLayout)bindings[0];
    this.rootlayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}

/*
 * Wires a ConstraintLayout root with an image view and a message view into the inherited fields;
 * there are no variables or observed fields. mapBindings returns views by slot, the private
 * constructor casts them, and dirtyFlags is the only state, set by invalidateAll and cleared by
 * executeBindings.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.R;

public class ImageMessageRowBindingImpl extends ImageMessageRowBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;
  
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  
  /**
   * The initial -1 means pending, since hasPendingBindings returns true for any nonzero value.
   */
  private long dirtyFlags = -1L;
  
  @NonNull
  private final ConstraintLayout rootlayout;
  
  static {
    viewIdMap.put(R.id.image, 1);
    viewIdMap.put(R.id.message, 2);
  }
  
  public ImageMessageRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Slots are 0 for the root, 1 for the image and 2 for the message, so the array length is 3.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewIdMap));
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
      this.dirtyFlags = 0L;
      return;
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    // Uses the same lock as the writers, so this read sees the latest flag.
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
  
  private ImageMessageRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView)bindings[1], (TextView)bindings[2]);
    this.rootlayout = (ConstraintLayout)bindings[0];
    // Clears the root's tag before setRootTag tags the root.
    this.rootlayout.setTag(null);
    setRootTag(root);
    // Done last, so the first rebind is requested only after every field is set.
    invalidateAll();
  }
}

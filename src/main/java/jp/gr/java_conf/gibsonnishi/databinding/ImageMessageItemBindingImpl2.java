/*
 * Maps an inflated item layout into a three-slot array, takes the image and message views from
 * slots 1 and 2, and passes them to ImageMessageItemBinding2. mDirtyFlags starts at -1, and
 * invalidateAll sets it to 1 during construction, so a pass is pending until executeBindings runs.
 * That pass only resets the flag, because nothing is bound to the views.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.R;

public class ImageMessageItemBindingImpl2 extends ImageMessageItemBinding2 {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is not listed because mapBindings puts the root there; the casts in the private
    // constructor depend on slots 1 and 2.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.image, 1);
    sViewsWithIds.put(R.id.message, 2);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public ImageMessageItemBindingImpl2(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Calling this(...) lets the mapped array be computed before the private constructor hands the
    // views to super.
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
    synchronized (ImageMessageItemBindingImpl2.this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (ImageMessageItemBindingImpl2.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (ImageMessageItemBindingImpl2.this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  private ImageMessageItemBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    // The root keeps no earlier tag; setRootTag then ties the root view to this binding object.
    mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}

/*
 * Binds a cell layout whose ConstraintLayout root holds an image view and a text view, and exposes
 * the two child views through the superclass. The static id-to-slot table drives mapBindings,
 * which fills an array that the private constructor unpacks by index. Since there are no
 * variables, executeBindings only clears the dirty flag. invalidateAll sets the flag and requests
 * a rebind, and hasPendingBindings reports whether it is set; all three hold the instance lock.
 * The view ids come from the Material components R class.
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

/**
 * This binding has no variables. Slot 0 is the root layout, and slots 1 and 2 hold the image and
 * message views.
 */
public class ImageMessageCellBindingImpl extends ImageMessageCellBinding {

  /**
   * The layout includes no other layouts, so mapBindings has nothing to expand.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the bindings array. The private constructor casts by these
    // slot numbers, so the two must change together.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.image, 1);
    sViewsWithIds.put(R.id.message, 2);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public ImageMessageCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots, one more than the highest index, 2.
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
    // No observable fields are registered, so a change is never acted on.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (ImageMessageCellBindingImpl.this) {
      // There is nothing to write to the views, so clearing the flag is all it takes to end the
      // pending state.
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (ImageMessageCellBindingImpl.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (ImageMessageCellBindingImpl.this) {
      // 1L is the only flag bit in use. Any nonzero value keeps hasPendingBindings true until
      // executeBindings clears it.
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  private ImageMessageCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The 0 is the number of observable fields the superclass tracks for this binding.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    // Clearing the root's tag removes the layout tag from the view, and setRootTag then links this
    // binding to the root.
    mboundView0.setTag(null);
    setRootTag(root);
    // The flag starts at -1L, so the binding already reports pending work. This call narrows it to
    // 1L and requests the first rebind.
    invalidateAll();
  }
}

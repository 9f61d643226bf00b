/*
 * Maps an inflated recording layout into a nine-slot array and passes eight of its views to
 * RecordingFragmentBinding, keeping the root ConstraintLayout for itself. The public constructor
 * computes the array; the private one casts each slot, tags the root and calls invalidateAll. No
 * variable feeds the views, so a binding pass only clears mDirtyFlags, which hasPendingBindings
 * reads under the same lock.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.myvoicememo.R;
import jp.gr.java_conf.gibsonnishi.ui.view.RecordingButton;

public class RecordingFragmentBindingImpl extends RecordingFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers follow this list, not the parent's parameter order. main_layout is slot 1 yet
    // the fourth argument, and RecordingButtonLayout is slot 5 yet the first.
    sViewsWithIds.put(R.id.main_layout, 1);
    sViewsWithIds.put(R.id.recordingTime, 2);
    sViewsWithIds.put(R.id.recordingInformation, 3);
    sViewsWithIds.put(R.id.remainingTime, 4);
    sViewsWithIds.put(R.id.RecordingButtonLayout, 5);
    sViewsWithIds.put(R.id.recording_button, 6);
    sViewsWithIds.put(R.id.button_rec_done, 7);
    sViewsWithIds.put(R.id.bottom_tool_bar, 8);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // Note: this is used only inside synchronized blocks
  private long mDirtyFlags = -1L;

  public RecordingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Nine slots: the root in slot 0 plus the eight ids above.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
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
    synchronized (RecordingFragmentBindingImpl.this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (RecordingFragmentBindingImpl.this) {
      // Note that mDirtyFlags is accessed only inside synchronized blocks
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (RecordingFragmentBindingImpl.this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  private RecordingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example trace: recordingTime comes from bindings[2] and recordingInformation from
    // bindings[3], matching the ids at slots 2 and 3. Each cast must name the type of the view in
    // that slot.
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[5]
        , (Toolbar) bindings[8]
        , (Button) bindings[7]
        , (RelativeLayout) bindings[1]
        , (RecordingButton) bindings[6]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[4]
    );

    mboundView0 = (ConstraintLayout) bindings[0];
    mboundView0.setTag(null);
    setRootTag(root);
    // This runs last, so the new binding starts with a pending pass once every field is set.
    invalidateAll();
  }

}

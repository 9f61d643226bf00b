/*
 * Holds a storage screen's views plus three nested bindings: two StorageInfoBinding instances and
 * one InformationBinding. The constructor stores each field. Right after storing each nested
 * binding, it calls setContainedBinding on it, which makes this binding that child's container.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class StorageFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView freeSpace;

  @NonNull
  public final StorageInfoBinding storageInformation1;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final StorageInfoBinding storageInformation2;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View transferButton;

  @NonNull
  public final InformationBinding transferProgress;

  protected StorageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView freeSpace, StorageInfoBinding storageInformation1, ScrollView scrollView,
      StorageInfoBinding storageInformation2, Toolbar toolBar, View transferButton,
      InformationBinding transferProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.freeSpace = freeSpace;
    this.storageInformation1 = storageInformation1;
    // Making this binding the child's container links the child to this parent, whose
    // executeBindings and invalidateAll also drive the child directly.
    setContainedBinding(this.storageInformation1);
    this.scrollView = scrollView;
    this.storageInformation2 = storageInformation2;
    setContainedBinding(this.storageInformation2);
    this.toolBar = toolBar;
    this.transferButton = transferButton;
    this.transferProgress = transferProgress;
    setContainedBinding(this.transferProgress);
  }
}

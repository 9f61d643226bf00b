/*
 * Exposes the views of one storage-information panel: an icon, an information text, a loading
 * ProgressBar, a storageRate ProgressBar, and text views for size and usage.
 * StorageFragmentBinding holds two instances, and the protected constructor stores the views a
 * subclass hands in.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class StorageInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView information;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ProgressBar storageRate;

  @NonNull
  public final TextView storageSize;

  @NonNull
  public final TextView storageUsage;

  protected StorageInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView information, ProgressBar loading, ProgressBar storageRate,
      TextView storageSize, TextView storageUsage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.information = information;
    this.loading = loading;
    this.storageRate = storageRate;
    this.storageSize = storageSize;
    this.storageUsage = storageUsage;
  }
}

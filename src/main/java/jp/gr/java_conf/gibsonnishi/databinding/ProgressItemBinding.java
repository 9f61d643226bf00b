/*
 * Gives direct access to one progress row's views: a ProgressBar and four TextViews for current
 * items, message, name and percent. A subclass locates the views and hands them to the protected
 * constructor, which stores each one in its public final field.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ProgressItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView currentItems;

  @NonNull
  public final ProgressBar currentProgress;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView percent;

  protected ProgressItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView currentItems, ProgressBar currentProgress, TextView message, TextView name,
      TextView percent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentItems = currentItems;
    this.currentProgress = currentProgress;
    this.message = message;
    this.name = name;
    this.percent = percent;
  }
}

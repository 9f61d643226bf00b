/*
 * Keeps direct, non-null references to one layout's image view and message text view, so callers
 * reach them without searching the view tree. A subclass finds both views and passes them to the
 * protected constructor.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageMessageBinding2 extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView message;

  protected ImageMessageBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.message = message;
  }
}

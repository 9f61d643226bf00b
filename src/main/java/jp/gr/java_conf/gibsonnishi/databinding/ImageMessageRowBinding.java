/*
 * Publishes an ImageView and a TextView of a layout as public final fields; the protected
 * constructor passes the component, root and local field count up to ViewDataBinding and stores
 * the two views.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageMessageRowBinding extends ViewDataBinding {
  
  @NonNull
  public final ImageView image;
  
  @NonNull
  public final TextView message;
  
  protected ImageMessageRowBinding(Object bindingComponent, View root, int localFieldCount, ImageView image, TextView message) {
    super(bindingComponent, root, localFieldCount);
    this.image = image;
    this.message = message;
  }
}

/*
 * Holds an ImageView and a TextView from an inflated layout as public final fields; the protected
 * constructor passes the component, root and local field count to ViewDataBinding and stores both
 * views as given.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageMessageBinding extends ViewDataBinding {
  
  @NonNull
  public final ImageView image;
  
  @NonNull
  public final TextView message;
  
  protected ImageMessageBinding(Object bindingComponent, View root, int localFieldCount, ImageView image, TextView message) {
    super(bindingComponent, root, localFieldCount);
    this.image = image;
    this.message = message;
  }
}

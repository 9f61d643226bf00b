/*
 * Exposes four views of a toolbar-and-frame layout as public final fields: a loading TextView, two
 * FrameLayouts and a Toolbar. The protected constructor forwards the component, root and local
 * field count to ViewDataBinding and stores the views in parameter order.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarFrameBinding extends ViewDataBinding {
  
  @NonNull
  public final TextView adLoading;
  
  @NonNull
  public final FrameLayout adView;
  
  @NonNull
  public final FrameLayout fragmentLayout;
  
  @NonNull
  public final Toolbar toolBar;
  
  protected ToolbarFrameBinding(Object bindingComponent, View root, int localFieldCount, TextView adLoading, FrameLayout adView, FrameLayout fragmentLayout, Toolbar toolBar) {
    super(bindingComponent, root, localFieldCount);
    this.adLoading = adLoading;
    this.adView = adView;
    this.fragmentLayout = fragmentLayout;
    this.toolBar = toolBar;
  }
}

/*
 * Declares six views of a popup layout as public final fields: a start button, a frame container,
 * a constraint message layout, two TextViews and a toolbar. The protected constructor passes the
 * binding component, root and local field count to ViewDataBinding, then stores each view as
 * given, so subclasses must supply them in parameter order.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class StartPopupBinding extends ViewDataBinding {
  
  @NonNull
  public final AppCompatButton btnStart;
  
  @NonNull
  public final FrameLayout container;
  
  @NonNull
  public final ConstraintLayout messageLayout;
  
  @NonNull
  public final TextView popMessage;
  
  @NonNull
  public final Toolbar toolbar;
  
  @NonNull
  public final TextView version;
  
  protected StartPopupBinding(Object bindingComponent, View root, int localFieldCount, AppCompatButton btnStart, FrameLayout container, ConstraintLayout messageLayout, TextView popMessage, Toolbar toolbar, TextView version) {
    super(bindingComponent, root, localFieldCount);
    this.btnStart = btnStart;
    this.container = container;
    this.messageLayout = messageLayout;
    this.popMessage = popMessage;
    this.toolbar = toolbar;
    this.version = version;
  }
}

/*
 * Exposes nine views of a file transfer layout as public final fields: a LinearLayout, a progress
 * bar, a toolbar, a plain View named transferButton and five TextViews. The protected constructor
 * hands the component, root and local field count to ViewDataBinding, then stores each view as
 * passed.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ViewDataBinding;

public abstract class TransferFilesBinding extends ViewDataBinding {
  
  @NonNull
  public final LinearLayout _layout;
  
  @NonNull
  public final TextView internalFiles;
  
  @NonNull
  public final ContentLoadingProgressBar progress;
  
  @NonNull
  public final TextView progressMessage;
  
  @NonNull
  public final TextView progressSubtitle;
  
  @NonNull
  public final TextView sdFiles;
  
  @NonNull
  public final Toolbar toolBar;
  
  @NonNull
  public final View transferButton;
  
  @NonNull
  public final TextView usableSpace;
  
  protected TransferFilesBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout layout, TextView internalFiles, ContentLoadingProgressBar progress, TextView progressMessage, TextView progressSubtitle, TextView sdFiles, Toolbar toolBar, View transferButton, TextView usableSpace) {
    super(bindingComponent, root, localFieldCount);
    // The parameter named layout is stored in the field _layout.
    this._layout = layout;
    this.internalFiles = internalFiles;
    this.progress = progress;
    this.progressMessage = progressMessage;
    this.progressSubtitle = progressSubtitle;
    this.sdFiles = sdFiles;
    this.toolBar = toolBar;
    // Typed as View, so callers can rely only on View members here.
    this.transferButton = transferButton;
    this.usableSpace = usableSpace;
  }
}

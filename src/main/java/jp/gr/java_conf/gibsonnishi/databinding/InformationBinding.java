/*
 * Exposes seven views of an information layout as public final fields, filled once by the
 * protected constructor: a button, a scroll view, a content-loading progress bar and four text
 * views. StorageFragmentBinding holds one of these as transferProgress and registers it as a
 * contained binding. Invalidations and binding passes therefore reach it through that parent.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ViewDataBinding;

public abstract class InformationBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final TextView description;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ContentLoadingProgressBar loadingProgress;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView detailText;

  protected InformationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, TextView description, ScrollView scrollView,
      ContentLoadingProgressBar loadingProgress, TextView titleText, TextView messageText,
      TextView detailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.description = description;
    this.scrollView = scrollView;
    this.loadingProgress = loadingProgress;
    this.titleText = titleText;
    this.messageText = messageText;
    this.detailText = detailText;
  }
}

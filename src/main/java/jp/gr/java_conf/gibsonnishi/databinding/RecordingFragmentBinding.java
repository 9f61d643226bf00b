/*
 * Holds direct references to the recording screen's views: two RelativeLayouts, a bottom Toolbar,
 * a done Button, a RecordingButton and three TextViews for information, recording time and
 * remaining time. The protected constructor stores each view a subclass supplies in a public final
 * field, so callers read them without lookups.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import jp.gr.java_conf.gibsonnishi.ui.view.RecordingButton;

public abstract class RecordingFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout recordingButtonLayout;

  @NonNull
  public final Toolbar bottomToolBar;

  @NonNull
  public final Button buttonRecDone;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RecordingButton recordingButton;

  @NonNull
  public final TextView recordingInformation;

  @NonNull
  public final TextView recordingTime;

  @NonNull
  public final TextView remainingTime;

  /**
   * The parameter order fixes the order of the casts a subclass must pass. A slot cast to the
   * wrong type fails only at run time, as a ClassCastException.
   */
  protected RecordingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout recordingButtonLayout, Toolbar bottomToolBar, Button buttonRecDone,
      RelativeLayout mainLayout, RecordingButton recordingButton, TextView recordingInformation,
      TextView recordingTime, TextView remainingTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recordingButtonLayout = recordingButtonLayout;
    this.bottomToolBar = bottomToolBar;
    this.buttonRecDone = buttonRecDone;
    this.mainLayout = mainLayout;
    this.recordingButton = recordingButton;
    this.recordingInformation = recordingInformation;
    this.recordingTime = recordingTime;
    this.remainingTime = remainingTime;
  }
}

/*
 * Exposes the controls of a media controller layout as final fields: five image buttons, a title,
 * a seek bar with two time labels, and the progress layout around them. Subclasses supply every
 * view through the constructor. PlaybackListBaseBinding keeps a binding of this type as its
 * contained media controller.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class MediaControllerBaseBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageButton buttonClose;
    @NonNull
    public final AppCompatImageButton buttonNext;
    @NonNull
    public final AppCompatImageButton buttonPlay;
    @NonNull
    public final AppCompatImageButton buttonPrevious;
    @NonNull
    public final AppCompatImageButton buttonRepeat;
    @NonNull
    public final TextView mediaTitle;
    @NonNull
    public final AppCompatSeekBar playSeekBar;
    @NonNull
    public final ConstraintLayout progressLayout;
    @NonNull
    public final TextView time;
    @NonNull
    public final TextView total;

    /**
     * Parameters arrive in alphabetical field order, not layout slot order; MediaControllerBinding
     * maps slots 10, 9, 8, 7, 6, 1, 3, 2, 4 and 5 onto them, in that order.
     */
    protected MediaControllerBaseBinding(Object _bindingComponent, View root, int _localFieldCount, AppCompatImageButton buttonClose, AppCompatImageButton buttonNext, AppCompatImageButton buttonPlay, AppCompatImageButton buttonPrevious, AppCompatImageButton buttonRepeat, TextView mediaTitle, AppCompatSeekBar playSeekBar, ConstraintLayout progressLayout, TextView time, TextView total) {
        super(_bindingComponent, root, _localFieldCount);
        this.buttonClose = buttonClose;
        this.buttonNext = buttonNext;
        this.buttonPlay = buttonPlay;
        this.buttonPrevious = buttonPrevious;
        this.buttonRepeat = buttonRepeat;
        this.mediaTitle = mediaTitle;
        this.playSeekBar = playSeekBar;
        this.progressLayout = progressLayout;
        this.time = time;
        this.total = total;
    }
}

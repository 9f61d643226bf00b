/*
 * Exposes the playback list's views: a list, loading indicators, an empty message, a block screen
 * and a bottom icon bar, plus the binding of its included media controller. The constructor
 * registers that inner binding with setContainedBinding, so the library treats it as part of this
 * binding.
 */
package jp.gr.java_conf.gibsonnishi.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.gr.java_conf.gibsonnishi.actionmode.view.ActionModeIconBar;
import jp.gr.java_conf.gibsonnishi.ui.view.BlockScreen;

public abstract class PlaybackListBaseBinding extends ViewDataBinding {
    @NonNull
    public final BlockScreen blockScreen;
    @NonNull
    public final ActionModeIconBar bottomNavigation;
    @NonNull
    public final TextView emptyView;
    @NonNull
    public final ProgressBar fileLoadingProgress;
    @NonNull
    public final TextView loadingMessage;
    @NonNull
    public final MediaControllerBaseBinding mediaController;
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * mediaController is the binding object of the included layout, not a view; it is registered
     * as contained right after it is assigned.
     */
    protected PlaybackListBaseBinding(Object _bindingComponent, View root, int _localFieldCount, BlockScreen blockScreen, ActionModeIconBar bottomNavigation, TextView emptyView, ProgressBar fileLoadingProgress, TextView loadingMessage, MediaControllerBaseBinding mediaController, RecyclerView recyclerView) {
        super(_bindingComponent, root, _localFieldCount);
        this.blockScreen = blockScreen;
        this.bottomNavigation = bottomNavigation;
        this.emptyView = emptyView;
        this.fileLoadingProgress = fileLoadingProgress;
        this.loadingMessage = loadingMessage;
        this.mediaController = mediaController;
        setContainedBinding(this.mediaController);
        this.recyclerView = recyclerView;
    }
}

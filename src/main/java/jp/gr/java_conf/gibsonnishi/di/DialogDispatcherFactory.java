/*
 * Turns MediaListFragmentModule's DialogDispatcher provision into a Factory whose only state is
 * the module. The static provideDialogDispatcher does the work and the null check, and get() just
 * forwards the stored module to it.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DialogDispatcher;

/**
 * DialogDispatcher comes from the held MediaListFragmentModule. Nothing is cached, so each get()
 * calls provideDialogDispatcher.
 */
public final class DialogDispatcherFactory implements Factory<DialogDispatcher> {
    private final MediaListFragmentModule module;

    public DialogDispatcherFactory(MediaListFragmentModule mediaListFragmentModule) {
        this.module = mediaListFragmentModule;
    }

    public static DialogDispatcherFactory create(MediaListFragmentModule mediaListFragmentModule) {
        return new DialogDispatcherFactory(mediaListFragmentModule);
    }

    /**
     * A null result throws NullPointerException rather than being injected.
     */
    public static DialogDispatcher provideDialogDispatcher(MediaListFragmentModule mediaListFragmentModule) {
        DialogDispatcher provideDialogDispatcher = mediaListFragmentModule.provideDialogDispatcher();
        Preconditions.checkNotNull(provideDialogDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideDialogDispatcher;
    }

    @Override
    public DialogDispatcher get() {
        // The module returns a freshly constructed DialogDispatcher each time, so repeated get()
        // calls never share an instance, and this class adds no reuse.
        return provideDialogDispatcher(this.module);
    }
}

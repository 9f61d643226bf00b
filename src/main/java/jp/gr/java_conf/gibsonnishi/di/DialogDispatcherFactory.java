package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DialogDispatcher;

/**
 * DialogDispatcher comes from the held MainChildModule. Nothing is cached, so each get() calls
 * provideDialogDispatcher.
 */
public final class DialogDispatcherFactory implements Factory<DialogDispatcher> {
    private final MainChildModule module;

    public DialogDispatcherFactory(MainChildModule mainChildModule) {
        this.module = mainChildModule;
    }

    public static DialogDispatcherFactory create(MainChildModule mainChildModule) {
        return new DialogDispatcherFactory(mainChildModule);
    }

    /**
     * A null result throws NullPointerException rather than being injected.
     */
    public static DialogDispatcher provideDialogDispatcher(MainChildModule mainChildModule) {
        DialogDispatcher provideDialogDispatcher = mainChildModule.provideDialogDispatcher();
        Preconditions.checkNotNull(provideDialogDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideDialogDispatcher;
    }

    @Override
    public DialogDispatcher get() {
        return provideDialogDispatcher(this.module);
    }
}

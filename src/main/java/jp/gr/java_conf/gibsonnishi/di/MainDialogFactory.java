package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DialogDispatcher;

/**
 * DialogDispatcher comes from the held MainChildModule. Nothing is cached, so each get() calls
 * provideDialogDispatcher.
 */
public final class MainDialogFactory implements Factory<DialogDispatcher> {
    private final MainChildModule module;

    public MainDialogFactory(MainChildModule mainChildModule) {
        this.module = mainChildModule;
    }

    public static MainDialogFactory create(MainChildModule mainChildModule) {
        return new MainDialogFactory(mainChildModule);
    }

    /**
     * A null result throws NullPointerException rather than being injected.
     */
    public static DialogDispatcher provideMainDialog(MainChildModule mainChildModule) {
        DialogDispatcher provideMainChild = mainChildModule.provideDialogDispatcher();
        Preconditions.checkNotNull(provideMainChild, "Cannot return null from a non-@Nullable @Provides method");
        return provideMainChild;
    }

    @Override
    public DialogDispatcher get() {
        return provideMainDialog(this.module);
    }
}

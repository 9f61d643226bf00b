package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ActionDispatcher;

/**
 * ActionDispatcher comes from the held MainTabModule alone. get() takes no provider input and
 * calls the module each time.
 */
public final class ActionDispatcherFactory implements Factory<ActionDispatcher> {
    private final MainTabModule module;

    public ActionDispatcherFactory(MainTabModule mainTabModule) {
        this.module = mainTabModule;
    }

    public static ActionDispatcherFactory create(MainTabModule mainTabModule) {
        return new ActionDispatcherFactory(mainTabModule);
    }

    /**
     * A null from provideActionDispatcher throws NullPointerException.
     */
    public static ActionDispatcher provideActionDispatcher(MainTabModule mainTabModule) {
        ActionDispatcher provideActionDispatcher = mainTabModule.provideActionDispatcher();
        Preconditions.checkNotNull(provideActionDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideActionDispatcher;
    }

    @Override
    public ActionDispatcher get() {
        return provideActionDispatcher(this.module);
    }
}

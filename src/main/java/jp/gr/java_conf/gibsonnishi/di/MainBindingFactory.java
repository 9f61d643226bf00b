package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ActionDispatcher;

/**
 * ActionDispatcher comes from the held MainTabModule alone. get() takes no provider input and
 * calls the module each time.
 */
public final class MainBindingFactory implements Factory<ActionDispatcher> {
    private final MainTabModule module;

    public MainBindingFactory(MainTabModule mainTabModule) {
        this.module = mainTabModule;
    }

    public static MainBindingFactory create(MainTabModule mainTabModule) {
        return new MainBindingFactory(mainTabModule);
    }

    /**
     * A null from provideMainTab throws NullPointerException.
     */
    public static ActionDispatcher provideMainBinding(MainTabModule mainTabModule) {
        ActionDispatcher provideMainTab = mainTabModule.provideMainTab();
        Preconditions.checkNotNull(provideMainTab, "Cannot return null from a non-@Nullable @Provides method");
        return provideMainTab;
    }

    @Override
    public ActionDispatcher get() {
        return provideMainBinding(this.module);
    }
}

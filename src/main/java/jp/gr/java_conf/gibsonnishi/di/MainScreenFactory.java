package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.MainDispatcher;

/**
 * MainDispatcher comes from the held MainActivityModule with no other input. Each get() calls
 * provideMainPresenter again.
 */
public final class MainScreenFactory implements Factory<MainDispatcher> {
    private final MainActivityModule module;

    public MainScreenFactory(MainActivityModule mainActivityModule) {
        this.module = mainActivityModule;
    }

    public static MainScreenFactory create(MainActivityModule mainActivityModule) {
        return new MainScreenFactory(mainActivityModule);
    }

    /**
     * A null MainDispatcher throws NullPointerException.
     */
    public static MainDispatcher provideMainScreen(MainActivityModule mainActivityModule) {
        MainDispatcher provideMainPresenter = mainActivityModule.provideMainPresenter();
        Preconditions.checkNotNull(provideMainPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return provideMainPresenter;
    }

    @Override
    public MainDispatcher get() {
        return provideMainScreen(this.module);
    }
}

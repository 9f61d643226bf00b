/*
 * Makes MainActivityModule's MainDispatcher provision available as a Factory that keeps only the
 * module. get() hands the module to the static provideMainDispatcher, which calls it and
 * null-checks the result. Code that already holds a module can use that static method on its own.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.MainDispatcher;

/**
 * MainDispatcher comes from the held MainActivityModule with no other input. Each get() calls
 * provideMainDispatcher again.
 */
public final class MainDispatcherFactory implements Factory<MainDispatcher> {
    /**
     * Stored as given with no null check. A null here surfaces as NullPointerException on the
     * first get().
     */
    private final MainActivityModule module;

    public MainDispatcherFactory(MainActivityModule mainActivityModule) {
        this.module = mainActivityModule;
    }

    public static MainDispatcherFactory create(MainActivityModule mainActivityModule) {
        return new MainDispatcherFactory(mainActivityModule);
    }

    /**
     * A null MainDispatcher throws NullPointerException.
     */
    public static MainDispatcher provideMainDispatcher(MainActivityModule mainActivityModule) {
        MainDispatcher provideMainDispatcher = mainActivityModule.provideMainDispatcher();
        Preconditions.checkNotNull(provideMainDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideMainDispatcher;
    }

    @Override
    public MainDispatcher get() {
        return provideMainDispatcher(this.module);
    }
}

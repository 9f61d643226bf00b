/*
 * Adapts LegacyModule's LegacyScreen provision to Dagger's Factory, storing just the module. Both
 * get() and direct callers go through the static provideLegacyScreen, which makes the module call
 * and applies the null check.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyScreen;

/**
 * LegacyScreen comes from the held LegacyModule. Nothing is cached, so each get() calls the module
 * again.
 */
public final class LegacyScreenFactory implements Factory<LegacyScreen> {
    /**
     * Not checked when stored. A null module fails with NullPointerException only when get() first
     * calls into it.
     */
    private final LegacyModule module;

    public LegacyScreenFactory(LegacyModule legacyModule) {
        this.module = legacyModule;
    }

    public static LegacyScreenFactory create(LegacyModule legacyModule) {
        return new LegacyScreenFactory(legacyModule);
    }

    /**
     * A null LegacyScreen from the module throws NullPointerException.
     */
    public static LegacyScreen provideLegacyScreen(LegacyModule legacyModule) {
        LegacyScreen provideLegacyScreen = legacyModule.provideLegacyScreen();
        Preconditions.checkNotNull(provideLegacyScreen, "Cannot return null from a non-@Nullable @Provides method");
        return provideLegacyScreen;
    }

    @Override
    public LegacyScreen get() {
        return provideLegacyScreen(this.module);
    }
}

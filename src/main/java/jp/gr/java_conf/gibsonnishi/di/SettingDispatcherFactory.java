/*
 * Presents SettingModule's SettingDispatcher provision as a Dagger Factory that holds only the
 * module. get() forwards to the static provideSettingDispatcher, which runs the module call and
 * the null check, so direct callers with a module get the same check without the factory object.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingDispatcher;

/**
 * SettingDispatcher comes from the held SettingModule through provideSettingDispatcher. Each
 * get() calls the module again.
 */
public final class SettingDispatcherFactory implements Factory<SettingDispatcher> {
    /**
     * Stored without a null check. A null module fails only once get() is called.
     */
    private final SettingModule module;

    public SettingDispatcherFactory(SettingModule settingModule) {
        this.module = settingModule;
    }

    public static SettingDispatcherFactory create(SettingModule settingModule) {
        return new SettingDispatcherFactory(settingModule);
    }

    /**
     * A null from provideSettingDispatcher throws NullPointerException instead of being injected.
     */
    public static SettingDispatcher provideSettingDispatcher(SettingModule settingModule) {
        SettingDispatcher provideSettingDispatcher = settingModule.provideSettingDispatcher();
        Preconditions.checkNotNull(provideSettingDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideSettingDispatcher;
    }

    @Override
    public SettingDispatcher get() {
        return provideSettingDispatcher(this.module);
    }
}

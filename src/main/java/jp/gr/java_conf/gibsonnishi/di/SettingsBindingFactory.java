package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingDispatcher;

/**
 * SettingDispatcher comes from the held SettingModule through provideSettingScreen. Each get()
 * calls the module again.
 */
public final class SettingsBindingFactory implements Factory<SettingDispatcher> {
    private final SettingModule module;

    public SettingsBindingFactory(SettingModule settingModule) {
        this.module = settingModule;
    }

    public static SettingsBindingFactory create(SettingModule settingModule) {
        return new SettingsBindingFactory(settingModule);
    }

    /**
     * A null from provideSettingScreen throws NullPointerException instead of being injected.
     */
    public static SettingDispatcher provideSettingsBinding(SettingModule settingModule) {
        SettingDispatcher provideSettingScreen = settingModule.provideSettingScreen();
        Preconditions.checkNotNull(provideSettingScreen, "Cannot return null from a non-@Nullable @Provides method");
        return provideSettingScreen;
    }

    @Override
    public SettingDispatcher get() {
        return provideSettingsBinding(this.module);
    }
}

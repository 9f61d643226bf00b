/*
 * Adapts MainActivityModule's BannerAdManager provision to the Factory interface by pairing the
 * held module with a MainActivity provider. get() asks the provider for the activity and passes
 * both to the static provideAdLoader, which makes the module call and applies the null check.
 * Callers that already hold an activity can call provideAdLoader directly.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.ads.BannerAdManager;
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity;

/**
 * Needs a MainActivity provider. Within MainActivitySubcomponent, that binding is the activity
 * instance passed to its factory, and get() reads it on every call.
 */
public final class BannerAdManagerFactory implements Factory<BannerAdManager> {
    private final Provider<MainActivity> activityProvider;
    private final MainActivityModule module;

    public BannerAdManagerFactory(MainActivityModule mainActivityModule, Provider<MainActivity> activityProvider) {
        this.module = mainActivityModule;
        this.activityProvider = activityProvider;
    }

    public static BannerAdManagerFactory create(MainActivityModule mainActivityModule, Provider<MainActivity> activityProvider) {
        return new BannerAdManagerFactory(mainActivityModule, activityProvider);
    }

    /**
     * The module builds the BannerAdManager from the given activity. A null result throws
     * NullPointerException.
     */
    public static BannerAdManager provideAdLoader(MainActivityModule mainActivityModule, MainActivity mainActivity) {
        BannerAdManager provideAdLoader = mainActivityModule.provideAdLoader(mainActivity);
        Preconditions.checkNotNull(provideAdLoader, "Cannot return null from a non-@Nullable @Provides method");
        return provideAdLoader;
    }

    @Override
    public BannerAdManager get() {
        // Java evaluates this.module and then activityProvider.get() before provideAdLoader runs,
        // so if the provider throws, the module is never called.
        return provideAdLoader(this.module, this.activityProvider.get());
    }
}

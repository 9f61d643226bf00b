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
public final class MainActivityPresenterFactory implements Factory<BannerAdManager> {
    private final Provider<MainActivity> activityProvider;
    private final MainActivityModule module;

    public MainActivityPresenterFactory(MainActivityModule mainActivityModule, Provider<MainActivity> activityProvider) {
        this.module = mainActivityModule;
        this.activityProvider = activityProvider;
    }

    public static MainActivityPresenterFactory create(MainActivityModule mainActivityModule, Provider<MainActivity> activityProvider) {
        return new MainActivityPresenterFactory(mainActivityModule, activityProvider);
    }

    /**
     * The module builds the BannerAdManager from the given activity. A null result throws
     * NullPointerException.
     */
    public static BannerAdManager providePresenter(MainActivityModule mainActivityModule, MainActivity mainActivity) {
        BannerAdManager provideAdLoader = mainActivityModule.provideAdLoader(mainActivity);
        Preconditions.checkNotNull(provideAdLoader, "Cannot return null from a non-@Nullable @Provides method");
        return provideAdLoader;
    }

    @Override
    public BannerAdManager get() {
        return providePresenter(this.module, this.activityProvider.get());
    }
}

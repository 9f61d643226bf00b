package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.Factory;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.core.Ticker;
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings;
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

/**
 * Builds a fresh MediaActions on every get(). Only the providers are kept, so no dependency is
 * resolved until get() runs.
 */
public final class MediaActionsFactory implements Factory<MediaActions> {

    private final javax.inject.Provider<DialogDispatcher> viewProvider;

    private final javax.inject.Provider<ResourceProvider> resourceProvider;

    private final javax.inject.Provider<MediaStoreRepository> preferencesProvider;

    private final javax.inject.Provider<AppSettings> appStatePreferencesProvider;

    private final javax.inject.Provider<Ticker> messageProvider;

    private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

    public MediaActionsFactory(javax.inject.Provider<DialogDispatcher> viewProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<MediaStoreRepository> preferencesProvider, javax.inject.Provider<AppSettings> appStatePreferencesProvider, javax.inject.Provider<Ticker> messageProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        this.viewProvider = viewProvider;
        this.resourceProvider = resourceProvider;
        this.preferencesProvider = preferencesProvider;
        this.appStatePreferencesProvider = appStatePreferencesProvider;
        this.messageProvider = messageProvider;
        this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
    }

    public static MediaActionsFactory create(javax.inject.Provider<DialogDispatcher> viewProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<MediaStoreRepository> preferencesProvider, javax.inject.Provider<AppSettings> appStatePreferencesProvider, javax.inject.Provider<Ticker> messageProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        return new MediaActionsFactory(viewProvider, resourceProvider, preferencesProvider, appStatePreferencesProvider, messageProvider, mediaSessionConnectionProvider);
    }

    /**
     * Builds a MediaActions from ready values without providers. Every parameter type differs, so
     * passing arguments in the wrong order fails to compile instead of swapping dependencies.
     */
    public static MediaActions newInstance(DialogDispatcher view, ResourceProvider resourceProvider, MediaStoreRepository preferences, AppSettings appStatePreferences, Ticker message, MediaSessionConnection mediaSessionConnection) {
        return new MediaActions(view, resourceProvider, preferences, appStatePreferences, message, mediaSessionConnection);
    }

    @Override
    public MediaActions get() {
        // Providers are asked left to right. If one throws, the later ones are not called and no
        // MediaActions is built. Whether repeated calls share a dependency depends on each
        // provider.
        return newInstance(viewProvider.get(), resourceProvider.get(), preferencesProvider.get(), appStatePreferencesProvider.get(), messageProvider.get(), mediaSessionConnectionProvider.get());
    }
}

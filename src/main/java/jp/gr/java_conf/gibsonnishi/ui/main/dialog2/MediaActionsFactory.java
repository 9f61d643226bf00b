/*
 * Produces MediaActions from six dependencies: a DialogDispatcher, resources, the media store
 * repository, app settings, a Ticker and the media session connection. The constructor and create
 * only record providers. get() resolves each once and delegates to the static newInstance, which
 * invokes the MediaActions constructor. ListViewModel takes a MediaActions as well as its own
 * DialogDispatcher and MediaSessionConnection, so sharing between the two rests on how those
 * providers are bound.
 */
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

    /**
     * DialogDispatcher also goes to ListViewModel, so both see the same dispatcher only if this
     * provider returns one instance.
     */
    private final javax.inject.Provider<DialogDispatcher> dispatcherProvider;

    /**
     * Holds a Provider of ResourceProvider, not a ResourceProvider itself; calling get() on it
     * resolves the instance.
     */
    private final javax.inject.Provider<ResourceProvider> resourceProvider;

    private final javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider;

    /**
     * Named for a repository but typed AppSettings.
     */
    private final javax.inject.Provider<AppSettings> appSettingRepositoryProvider;

    /**
     * Called intervalProvider, yet it yields a Ticker, which becomes the fifth constructor
     * argument.
     */
    private final javax.inject.Provider<Ticker> intervalProvider;

    /**
     * The session connection type is also taken by ListViewModel, MainController and
     * RecordingActionCreator.
     */
    private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

    /**
     * Keeps references only, so a provider that would fail is not noticed until get().
     */
    public MediaActionsFactory(javax.inject.Provider<DialogDispatcher> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<AppSettings> appSettingRepositoryProvider, javax.inject.Provider<Ticker> intervalProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        this.dispatcherProvider = dispatcherProvider;
        this.resourceProvider = resourceProvider;
        this.mediaStoreRepositoryProvider = mediaStoreRepositoryProvider;
        this.appSettingRepositoryProvider = appSettingRepositoryProvider;
        this.intervalProvider = intervalProvider;
        this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
    }

    public static MediaActionsFactory create(javax.inject.Provider<DialogDispatcher> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<AppSettings> appSettingRepositoryProvider, javax.inject.Provider<Ticker> intervalProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        // Equivalent to the constructor; no provider is called.
        return new MediaActionsFactory(dispatcherProvider, resourceProvider, mediaStoreRepositoryProvider, appSettingRepositoryProvider, intervalProvider, mediaSessionConnectionProvider);
    }

    /**
     * Builds a MediaActions from ready values without providers. Every parameter type differs, so
     * passing arguments in the wrong order fails to compile instead of swapping dependencies.
     */
    public static MediaActions newInstance(DialogDispatcher dispatcher, ResourceProvider resourceProvider, MediaStoreRepository mediaStoreRepository, AppSettings appSettingRepository, Ticker interval, MediaSessionConnection mediaSessionConnection) {
        return new MediaActions(dispatcher, resourceProvider, mediaStoreRepository, appSettingRepository, interval, mediaSessionConnection);
    }

    @Override
    public MediaActions get() {
        // Providers are asked left to right. If one throws, the later ones are not called and no
        // MediaActions is built. Whether repeated calls share a dependency depends on each
        // provider.
        return newInstance(dispatcherProvider.get(), resourceProvider.get(), mediaStoreRepositoryProvider.get(), appSettingRepositoryProvider.get(), intervalProvider.get(), mediaSessionConnectionProvider.get());
    }
}

package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.Factory;

import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

/**
 * Builds a new ListViewModel on each get(). Its MediaActions comes from presenterProvider and is
 * shared with other users only if that provider returns the same object.
 */
public final class ListViewModelFactory implements Factory<ListViewModel> {

    private final javax.inject.Provider<DialogDispatcher> viewProvider;

    private final javax.inject.Provider<MediaStoreRepository> preferencesProvider;

    private final javax.inject.Provider<MediaActions> presenterProvider;

    private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

    public ListViewModelFactory(javax.inject.Provider<DialogDispatcher> viewProvider, javax.inject.Provider<MediaStoreRepository> preferencesProvider, javax.inject.Provider<MediaActions> presenterProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        this.viewProvider = viewProvider;
        this.preferencesProvider = preferencesProvider;
        this.presenterProvider = presenterProvider;
        this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
    }

    public static ListViewModelFactory create(javax.inject.Provider<DialogDispatcher> viewProvider, javax.inject.Provider<MediaStoreRepository> preferencesProvider, javax.inject.Provider<MediaActions> presenterProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        return new ListViewModelFactory(viewProvider, preferencesProvider, presenterProvider, mediaSessionConnectionProvider);
    }

    public static ListViewModel newInstance(DialogDispatcher view, MediaStoreRepository preferences, MediaActions presenter, MediaSessionConnection mediaSessionConnection) {
        return new ListViewModel(view, preferences, presenter, mediaSessionConnection);
    }

    @Override
    public ListViewModel get() {
        // Arguments follow the constructor order, and every type differs, so a reordering will not
        // compile. A throwing provider stops the later ones from running.
        return newInstance(viewProvider.get(), preferencesProvider.get(), presenterProvider.get(), mediaSessionConnectionProvider.get());
    }
}

/*
 * Supplies ListViewModel instances. The constructor and create keep four providers, and get()
 * draws a DialogDispatcher, a MediaStoreRepository, a MediaActions and a MediaSessionConnection
 * before handing them to newInstance. MediaActions takes a DialogDispatcher and a
 * MediaSessionConnection too, so the view model and its actions use the same ones only if those
 * providers return shared instances.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.Factory;

import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

/**
 * Builds a new ListViewModel on each get(). Its MediaActions comes from actionCreatorProvider and is
 * shared with other users only if that provider returns the same object.
 */
public final class ListViewModelFactory implements Factory<ListViewModel> {

    /**
     * Yields a DialogDispatcher, the same type MediaActionsFactory requests.
     */
    private final javax.inject.Provider<DialogDispatcher> dispatcherProvider;

    private final javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider;

    /**
     * Named actionCreator but typed MediaActions; it becomes the view model's third constructor
     * argument.
     */
    private final javax.inject.Provider<MediaActions> actionCreatorProvider;

    /**
     * MainController and RecordingActionCreator take this connection type as well.
     */
    private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

    public ListViewModelFactory(javax.inject.Provider<DialogDispatcher> dispatcherProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<MediaActions> actionCreatorProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        this.dispatcherProvider = dispatcherProvider;
        this.mediaStoreRepositoryProvider = mediaStoreRepositoryProvider;
        this.actionCreatorProvider = actionCreatorProvider;
        this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
    }

    public static ListViewModelFactory create(javax.inject.Provider<DialogDispatcher> dispatcherProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<MediaActions> actionCreatorProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider) {
        // Stores the providers only; nothing is resolved here.
        return new ListViewModelFactory(dispatcherProvider, mediaStoreRepositoryProvider, actionCreatorProvider, mediaSessionConnectionProvider);
    }

    public static ListViewModel newInstance(DialogDispatcher dispatcher, MediaStoreRepository mediaStoreRepository, MediaActions actionCreator, MediaSessionConnection mediaSessionConnection) {
        // Calls ListViewModel's constructor directly with ready objects and takes no providers.
        return new ListViewModel(dispatcher, mediaStoreRepository, actionCreator, mediaSessionConnection);
    }

    @Override
    public ListViewModel get() {
        // Arguments follow the constructor order, and every type differs, so a reordering will not
        // compile. A throwing provider stops the later ones from running.
        return newInstance(dispatcherProvider.get(), mediaStoreRepositoryProvider.get(), actionCreatorProvider.get(), mediaSessionConnectionProvider.get());
    }
}

/*
 * Wires an SdCardMover from a Context, a MediaStoreRepository, a StorageStateProvider and a
 * Handler. The constructor and create only keep the four providers. get() resolves them and
 * delegates to the static newInstance, which callers that already hold the objects can also use.
 * No result is cached, so any sharing of objects comes from the providers passed in.
 */
package jp.gr.java_conf.gibsonnishi.notification;

import android.content.Context;
import android.os.Handler;

import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository;
import jp.gr.java_conf.gibsonnishi.data.mediastore.StorageStateProvider;

/**
 * Builds an SdCardMover from four providers and returns a new mover on every get() call.
 */
public final class SdCardMoverFactory implements dagger.internal.Factory<SdCardMover> {
  private final javax.inject.Provider<Context> contextProvider;

  /**
   * MediaStoreRepository is also requested by the ListViewModel and MediaActions factories. Those
   * consumers see one repository only if the bound providers return the same object.
   */
  private final javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider;

  /**
   * Named after a storage repository, but it yields a StorageStateProvider, which is passed as the
   * mover's third argument.
   */
  private final javax.inject.Provider<StorageStateProvider> storageRepositoryProvider;

  /**
   * Yields the Handler given to the mover. The Looper it posts to is fixed by whatever binds this
   * provider.
   */
  private final javax.inject.Provider<Handler> handlerProvider;

  /**
   * Keeps references only, so a provider that would fail is not noticed until get().
   */
  public SdCardMoverFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<StorageStateProvider> storageRepositoryProvider, javax.inject.Provider<Handler> handlerProvider) {
    this.contextProvider = contextProvider;
    this.mediaStoreRepositoryProvider = mediaStoreRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.handlerProvider = handlerProvider;
  }

  /**
   * Equivalent to calling the constructor; no provider is invoked here.
   */
  public static SdCardMoverFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<StorageStateProvider> storageRepositoryProvider, javax.inject.Provider<Handler> handlerProvider) {
    return new SdCardMoverFactory(contextProvider, mediaStoreRepositoryProvider, storageRepositoryProvider, handlerProvider);
  }

  /**
   * Lets callers build a mover from objects they already hold, bypassing the providers. Arguments
   * go in the order SdCardMover's constructor takes them: context, repository, storage state,
   * handler.
   */
  public static SdCardMover newInstance(Context context, MediaStoreRepository mediaStoreRepository, StorageStateProvider storageRepository, Handler handler) {
    return new SdCardMover(context, mediaStoreRepository, storageRepository, handler);
  }

  @Override
  public SdCardMover get() {
    // Each provider is queried once per call, in constructor order. Whether these objects are
    // shared between movers depends on what each provider returns.
    return newInstance(contextProvider.get(), mediaStoreRepositoryProvider.get(), storageRepositoryProvider.get(), handlerProvider.get());
  }
}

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

  private final javax.inject.Provider<MediaStoreRepository> settingsProvider;

  private final javax.inject.Provider<StorageStateProvider> configStoreProvider;

  private final javax.inject.Provider<Handler> handlerProvider;

  public SdCardMoverFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<MediaStoreRepository> settingsProvider, javax.inject.Provider<StorageStateProvider> configStoreProvider, javax.inject.Provider<Handler> handlerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.configStoreProvider = configStoreProvider;
    this.handlerProvider = handlerProvider;
  }

  public static SdCardMoverFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<MediaStoreRepository> settingsProvider, javax.inject.Provider<StorageStateProvider> configStoreProvider, javax.inject.Provider<Handler> handlerProvider) {
    return new SdCardMoverFactory(contextProvider, settingsProvider, configStoreProvider, handlerProvider);
  }

  /**
   * Lets callers build a mover from objects they already hold, bypassing the providers. Arguments
   * go in the order SdCardMover's constructor takes them: context, repository, storage state,
   * handler.
   */
  public static SdCardMover newInstance(Context context, MediaStoreRepository settings, StorageStateProvider configStore, Handler handler) {
    return new SdCardMover(context, settings, configStore, handler);
  }

  @Override
  public SdCardMover get() {
    // Each provider is queried once per call, in constructor order. Whether these objects are
    // shared between movers depends on what each provider returns.
    return newInstance(contextProvider.get(), settingsProvider.get(), configStoreProvider.get(), handlerProvider.get());
  }
}

package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager;

/**
 * Builds a MediaStoreAudioSource from a Context and a SaveDirectoryManager, and makes a new instance
 * per get().
 */
public final class MediaStoreAudioSourceFactory implements Factory<MediaStoreAudioSource> {
  private final Provider<Context> contextProvider;
  
  private final Provider<SaveDirectoryManager> storageManagerProvider;
  
  public MediaStoreAudioSourceFactory(Provider<Context> contextProvider, Provider<SaveDirectoryManager> storageManagerProvider) {
    this.contextProvider = contextProvider;
    this.storageManagerProvider = storageManagerProvider;
  }
  
  public static MediaStoreAudioSourceFactory create(Provider<Context> contextProvider, Provider<SaveDirectoryManager> storageManagerProvider) {
    return new MediaStoreAudioSourceFactory(contextProvider, storageManagerProvider);
  }
  
  public static MediaStoreAudioSource newInstance(Context context, SaveDirectoryManager storageManager) {
    return new MediaStoreAudioSource(context, storageManager);
  }
  
  @Override
  public MediaStoreAudioSource get() {
    // Both providers are queried on every call, context first and then the storage manager,
    // matching the constructor order.
    return newInstance(this.contextProvider.get(), this.storageManagerProvider.get());
  }
}

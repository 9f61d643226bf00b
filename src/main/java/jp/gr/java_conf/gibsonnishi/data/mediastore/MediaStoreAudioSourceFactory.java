/*
 * Supplies MediaStoreAudioSource for dependency injection and ties each audio source to a
 * SaveDirectoryManager. create stores a Context provider and a SaveDirectoryManager provider. get
 * resolves both and passes them to newInstance, which constructs the source. SaveDirectoryManager
 * carries @Singleton, so a provider bound to that scope gives every audio source the same manager.
 */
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
  
  /**
   * Yields the SaveDirectoryManager that is passed as the audio source's second constructor
   * argument.
   */
  private final Provider<SaveDirectoryManager> saveDirectoryManagerProvider;
  
  public MediaStoreAudioSourceFactory(Provider<Context> contextProvider, Provider<SaveDirectoryManager> saveDirectoryManagerProvider) {
    this.contextProvider = contextProvider;
    this.saveDirectoryManagerProvider = saveDirectoryManagerProvider;
  }
  
  public static MediaStoreAudioSourceFactory create(Provider<Context> contextProvider, Provider<SaveDirectoryManager> saveDirectoryManagerProvider) {
    return new MediaStoreAudioSourceFactory(contextProvider, saveDirectoryManagerProvider);
  }
  
  /**
   * Builds the source directly from values already at hand, without involving either provider.
   */
  public static MediaStoreAudioSource newInstance(Context context, SaveDirectoryManager saveDirectoryManager) {
    return new MediaStoreAudioSource(context, saveDirectoryManager);
  }
  
  @Override
  public MediaStoreAudioSource get() {
    // Both providers are queried on every call, context first and then the save directory manager,
    // matching the constructor order.
    return newInstance(this.contextProvider.get(), this.saveDirectoryManagerProvider.get());
  }
}

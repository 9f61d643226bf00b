/*
 * Supplies StorageStateProvider objects through a dagger Factory. An instance keeps a Context
 * provider and a MediaStoreAudioSource provider. Each get() asks both providers for a value and
 * hands the pair to newInstance, which calls the StorageStateProvider constructor. The static
 * create() only wraps the public constructor.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StorageStateProviderFactory implements Factory<StorageStateProvider> {
  private final Provider<Context> contextProvider;
  
  private final Provider<MediaStoreAudioSource> audioSourceProvider;
  
  public StorageStateProviderFactory(Provider<Context> contextProvider, Provider<MediaStoreAudioSource> audioSourceProvider) {
    this.contextProvider = contextProvider;
    this.audioSourceProvider = audioSourceProvider;
  }
  
  public static StorageStateProviderFactory create(Provider<Context> contextProvider, Provider<MediaStoreAudioSource> audioSourceProvider) {
    return new StorageStateProviderFactory(contextProvider, audioSourceProvider);
  }
  
  public static StorageStateProvider newInstance(Context context, MediaStoreAudioSource audioSource) {
    return new StorageStateProvider(context, audioSource);
  }
  
  @Override
  public StorageStateProvider get() {
    // Nothing is cached here, so each get() builds a new StorageStateProvider.
    return newInstance(this.contextProvider.get(), this.audioSourceProvider.get());
  }
}

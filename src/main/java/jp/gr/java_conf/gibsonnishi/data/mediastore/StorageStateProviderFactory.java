package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a StorageStateProvider from a Context and a MediaStoreAudioSource, and makes a new
 * instance per get().
 */
public final class StorageStateProviderFactory implements Factory<StorageStateProvider> {
  private final Provider<Context> contextProvider;
  
  private final Provider<MediaStoreAudioSource> dependencyProvider;
  
  public StorageStateProviderFactory(Provider<Context> contextProvider, Provider<MediaStoreAudioSource> dependencyProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
  }
  
  public static StorageStateProviderFactory create(Provider<Context> contextProvider, Provider<MediaStoreAudioSource> dependencyProvider) {
    return new StorageStateProviderFactory(contextProvider, dependencyProvider);
  }
  
  public static StorageStateProvider newInstance(Context context, MediaStoreAudioSource audioSource) {
    return new StorageStateProvider(context, audioSource);
  }
  
  @Override
  public StorageStateProvider get() {
    // The context is fetched first, then the audio source, matching the constructor argument
    // order.
    return newInstance(this.contextProvider.get(), this.dependencyProvider.get());
  }
}

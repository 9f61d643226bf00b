/*
 * Supplies FileStorage for dependency injection. create stores a Context provider and a
 * MediaStoreAudioSource provider, and get resolves both, in constructor order, before handing them
 * to newInstance.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a FileStorage from a Context and a MediaStoreAudioSource, and makes a new instance per
 * get().
 */
public final class FileStorageFactory implements Factory<FileStorage> {
  /**
   * Queried anew on every get; the Context it yields is passed unchanged to FileStorage.
   */
  private final Provider<Context> contextProvider;
  
  private final Provider<MediaStoreAudioSource> audioSourceProvider;
  
  public FileStorageFactory(Provider<Context> contextProvider, Provider<MediaStoreAudioSource> audioSourceProvider) {
    this.contextProvider = contextProvider;
    this.audioSourceProvider = audioSourceProvider;
  }
  
  public static FileStorageFactory create(Provider<Context> contextProvider, Provider<MediaStoreAudioSource> audioSourceProvider) {
    return new FileStorageFactory(contextProvider, audioSourceProvider);
  }
  
  /**
   * Skips the providers entirely, for callers that already hold both the Context and the audio
   * source.
   */
  public static FileStorage newInstance(Context context, MediaStoreAudioSource audioSource) {
    return new FileStorage(context, audioSource);
  }
  
  @Override
  public FileStorage get() {
    // Each call asks the audio-source provider again, so sharing depends on how that provider is
    // bound.
    return newInstance(this.contextProvider.get(), this.audioSourceProvider.get());
  }
}

/*
 * Supplies MediaStoreRepository for dependency injection from three providers: a Context, a
 * ContentResolver and a MediaStoreAudioSource. create only stores the providers. Each get resolves
 * all three and passes them to newInstance, which forwards them unchanged to the repository
 * constructor. Because the audio source is fetched through its own provider, whether repositories
 * share one audio source depends on how that provider is bound.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a MediaStoreRepository from a Context, a ContentResolver and a MediaStoreAudioSource, and
 * makes a new instance on every get().
 */
public final class MediaStoreRepositoryFactory implements Factory<MediaStoreRepository> {
  private final Provider<Context> contextProvider;
  
  private final Provider<MediaStoreAudioSource> audioSourceProvider;
  
  /**
   * Holds the resolver that is passed as the repository's second argument, between the context and
   * the audio source.
   */
  private final Provider<ContentResolver> resolverProvider;
  
  /**
   * Argument order is context, resolver, audio source, the same order newInstance and the
   * repository constructor take. The field declaration order differs, and that has no effect.
   */
  public MediaStoreRepositoryFactory(Provider<Context> contextProvider, Provider<ContentResolver> resolverProvider, Provider<MediaStoreAudioSource> audioSourceProvider) {
    this.contextProvider = contextProvider;
    this.resolverProvider = resolverProvider;
    this.audioSourceProvider = audioSourceProvider;
  }
  
  public static MediaStoreRepositoryFactory create(Provider<Context> contextProvider, Provider<ContentResolver> resolverProvider, Provider<MediaStoreAudioSource> audioSourceProvider) {
    return new MediaStoreRepositoryFactory(contextProvider, resolverProvider, audioSourceProvider);
  }
  
  public static MediaStoreRepository newInstance(Context context, ContentResolver resolver, MediaStoreAudioSource audioSource) {
    return new MediaStoreRepository(context, resolver, audioSource);
  }
  
  @Override
  public MediaStoreRepository get() {
    // Java evaluates arguments left to right, so the Context is obtained first, then the
    // ContentResolver, then the audio source.
    return newInstance(this.contextProvider.get(), this.resolverProvider.get(), this.audioSourceProvider.get());
  }
}

/*
 * Builds a SettingActionCreator for Dagger from five Providers. create or the constructor stores
 * them, and get() reads one value from each and hands them to newInstance, which calls the
 * SettingActionCreator constructor. Nothing is fetched before get(), and each get() yields a new
 * action creator even when the providers return shared dependencies. SettingViewModelFactory asks
 * for this same type through its own Provider, so whether view models share a creator is decided
 * by that provider.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;

public final class SettingActionCreatorFactory implements dagger.internal.Factory<SettingActionCreator> {
  private final javax.inject.Provider<SettingDispatcher> dispatcherProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  private final javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider;

  private final javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider;

  private final javax.inject.Provider<FileStorage> legacyMediaRepositoryProvider;

  /**
   * Stores the providers without calling any of them, so constructing the factory creates none of
   * the dependencies.
   */
  public SettingActionCreatorFactory(javax.inject.Provider<SettingDispatcher> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider, javax.inject.Provider<FileStorage> legacyMediaRepositoryProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.resourceProvider = resourceProvider;
    this.recordingSettingRepositoryProvider = recordingSettingRepositoryProvider;
    this.legacyDataUseCaseProvider = legacyDataUseCaseProvider;
    this.legacyMediaRepositoryProvider = legacyMediaRepositoryProvider;
  }

  public static SettingActionCreatorFactory create(javax.inject.Provider<SettingDispatcher> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider, javax.inject.Provider<FileStorage> legacyMediaRepositoryProvider) {
    return new SettingActionCreatorFactory(dispatcherProvider, resourceProvider, recordingSettingRepositoryProvider, legacyDataUseCaseProvider, legacyMediaRepositoryProvider);
  }

  public static SettingActionCreator newInstance(SettingDispatcher dispatcher, ResourceProvider resourceProvider, RecordingSettings recordingSettingRepository, LegacyMover legacyDataUseCase, FileStorage legacyMediaRepository) {
    return new SettingActionCreator(dispatcher, resourceProvider, recordingSettingRepository, legacyDataUseCase, legacyMediaRepository);
  }

  @Override
  public SettingActionCreator get() {
    // The five values are fetched left to right in constructor order. An exception from one
    // provider stops the later ones from being called, and no creator is built.
    return newInstance(dispatcherProvider.get(), resourceProvider.get(), recordingSettingRepositoryProvider.get(), legacyDataUseCaseProvider.get(), legacyMediaRepositoryProvider.get());
  }
}

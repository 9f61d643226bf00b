/*
 * Builds a SettingViewModel for Dagger from five Providers: the constructor or create keeps them,
 * and get() reads one value from each and passes them to newInstance, which calls the
 * SettingViewModel constructor. The view model takes a SettingDispatcher directly, and its
 * SettingActionCreator is itself built with one. The two are the same object only if the
 * dispatcher provider returns a shared instance. Each get() yields a new view model.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;

public final class SettingViewModelFactory implements dagger.internal.Factory<SettingViewModel> {
  private final javax.inject.Provider<SettingDispatcher> dispatcherProvider;

  private final javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider;

  private final javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  private final javax.inject.Provider<SettingActionCreator> actionCreatorProvider;

  /**
   * The argument order differs from SettingActionCreatorFactory's, but every parameter has its own
   * type, so a mix-up fails to compile rather than swapping values.
   */
  public SettingViewModelFactory(javax.inject.Provider<SettingDispatcher> dispatcherProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<SettingActionCreator> actionCreatorProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.recordingSettingRepositoryProvider = recordingSettingRepositoryProvider;
    this.legacyDataUseCaseProvider = legacyDataUseCaseProvider;
    this.resourceProvider = resourceProvider;
    this.actionCreatorProvider = actionCreatorProvider;
  }

  public static SettingViewModelFactory create(javax.inject.Provider<SettingDispatcher> dispatcherProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<SettingActionCreator> actionCreatorProvider) {
    return new SettingViewModelFactory(dispatcherProvider, recordingSettingRepositoryProvider, legacyDataUseCaseProvider, resourceProvider, actionCreatorProvider);
  }

  public static SettingViewModel newInstance(SettingDispatcher dispatcher, RecordingSettings recordingSettingRepository, LegacyMover legacyDataUseCase, ResourceProvider resourceProvider, SettingActionCreator actionCreator) {
    return new SettingViewModel(dispatcher, recordingSettingRepository, legacyDataUseCase, resourceProvider, actionCreator);
  }

  @Override
  public SettingViewModel get() {
    // Each provider is called once per get(), in constructor order; a throwing provider leaves no
    // view model.
    return newInstance(dispatcherProvider.get(), recordingSettingRepositoryProvider.get(), legacyDataUseCaseProvider.get(), resourceProvider.get(), actionCreatorProvider.get());
  }
}

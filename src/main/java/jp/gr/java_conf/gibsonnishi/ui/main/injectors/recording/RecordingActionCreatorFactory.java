/*
 * Supplies RecordingActionCreator instances from eleven dependencies covering dispatching,
 * resources, recording control, settings, formatting, record creation, audio settings detection,
 * rating prompts, the media store, the media session and error messages. create and the
 * constructor hold the providers, and get() resolves them in one pass before calling the static
 * newInstance, which forwards everything to the creator's constructor.
 * RecordingErrorMessageProvider itself needs a ResourceProvider and RecordingSettings. It may
 * therefore hold different instances from the ones passed here, unless their providers return
 * shared objects.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import dagger.internal.Factory;

import jp.gr.java_conf.gibsonnishi.core.RatingPromptManager;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.di.data.AudioSettingsDetector;
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreator;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatter;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingErrorMessageProvider;
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

/**
 * Builds a new RecordingActionCreator on each get() and holds only providers, so no dependency is
 * created before then. It takes eleven dependencies, each of a distinct type.
 */
public final class RecordingActionCreatorFactory implements Factory<RecordingActionCreator> {

    /**
     * ActionDispatcher is distinct from the MainDispatcher and DialogDispatcher that the other
     * shown factories request.
     */
    private final javax.inject.Provider<ActionDispatcher> dispatcherProvider;

    /**
     * The same ResourceProvider type is passed to RecordingErrorMessageProvider, so the two may
     * see one instance or two, depending on this provider.
     */
    private final javax.inject.Provider<ResourceProvider> resourceProvider;

    /**
     * Named as an engine, but it yields a RecordingController, the third constructor argument.
     */
    private final javax.inject.Provider<RecordingController> recordingEngineProvider;

    /**
     * Yields RecordingSettings; RecordingErrorMessageProviderFactory requests the same type.
     */
    private final javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider;

    /**
     * Named for a recordable-time use case, but typed RecordingInfoFormatter.
     */
    private final javax.inject.Provider<RecordingInfoFormatter> recordableTimeUseCaseProvider;

    /**
     * Named for an audio record use case, but typed RecordCreator.
     */
    private final javax.inject.Provider<RecordCreator> audioRecordUseCaseProvider;

    /**
     * Named for auto recording config, but typed AudioSettingsDetector.
     */
    private final javax.inject.Provider<AudioSettingsDetector> autoRecordingConfigUseCaseProvider;

    /**
     * Named timeElapsedProvider, yet it yields a RatingPromptManager; the matching constructor
     * parameter is timeElapsed.
     */
    private final javax.inject.Provider<RatingPromptManager> timeElapsedProvider;

    /**
     * MediaStoreRepository is also requested by the SdCardMover, ListViewModel and MediaActions
     * factories.
     */
    private final javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider;

    /**
     * Several of the shown factories request a MediaSessionConnection, and sharing one connection
     * rests on this provider's binding.
     */
    private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

    /**
     * Yields a RecordingErrorMessageProvider, which RecordingErrorMessageProviderFactory builds
     * from a ResourceProvider and RecordingSettings.
     */
    private final javax.inject.Provider<RecordingErrorMessageProvider> recordingErrorProvider;

    /**
     * Only stores the providers. None is called here, so construction cannot fail because of a
     * dependency.
     */
    public RecordingActionCreatorFactory(javax.inject.Provider<ActionDispatcher> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> recordingEngineProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<RecordingInfoFormatter> recordableTimeUseCaseProvider, javax.inject.Provider<RecordCreator> audioRecordUseCaseProvider, javax.inject.Provider<AudioSettingsDetector> autoRecordingConfigUseCaseProvider, javax.inject.Provider<RatingPromptManager> timeElapsedProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider, javax.inject.Provider<RecordingErrorMessageProvider> recordingErrorProvider) {
        // Fields keep the constructor's parameter order, which get() then follows.
        this.dispatcherProvider = dispatcherProvider;
        this.resourceProvider = resourceProvider;
        this.recordingEngineProvider = recordingEngineProvider;
        this.recordingSettingRepositoryProvider = recordingSettingRepositoryProvider;
        this.recordableTimeUseCaseProvider = recordableTimeUseCaseProvider;
        this.audioRecordUseCaseProvider = audioRecordUseCaseProvider;
        this.autoRecordingConfigUseCaseProvider = autoRecordingConfigUseCaseProvider;
        this.timeElapsedProvider = timeElapsedProvider;
        this.mediaStoreRepositoryProvider = mediaStoreRepositoryProvider;
        this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
        this.recordingErrorProvider = recordingErrorProvider;
    }

    public static RecordingActionCreatorFactory create(javax.inject.Provider<ActionDispatcher> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> recordingEngineProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<RecordingInfoFormatter> recordableTimeUseCaseProvider, javax.inject.Provider<RecordCreator> audioRecordUseCaseProvider, javax.inject.Provider<AudioSettingsDetector> autoRecordingConfigUseCaseProvider, javax.inject.Provider<RatingPromptManager> timeElapsedProvider, javax.inject.Provider<MediaStoreRepository> mediaStoreRepositoryProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider, javax.inject.Provider<RecordingErrorMessageProvider> recordingErrorProvider) {
        // Only forwards to the constructor; no provider is called.
        return new RecordingActionCreatorFactory(dispatcherProvider, resourceProvider, recordingEngineProvider, recordingSettingRepositoryProvider, recordableTimeUseCaseProvider, audioRecordUseCaseProvider, autoRecordingConfigUseCaseProvider, timeElapsedProvider, mediaStoreRepositoryProvider, mediaSessionConnectionProvider, recordingErrorProvider);
    }

    /**
     * Builds the creator from ready values. No two parameters share a type, so a misordered call
     * fails to compile rather than silently swapping dependencies, whatever the parameter names
     * suggest.
     */
    public static RecordingActionCreator newInstance(ActionDispatcher dispatcher, ResourceProvider resourceProvider, RecordingController recordingEngine, RecordingSettings recordingSettingRepository, RecordingInfoFormatter recordableTimeUseCase, RecordCreator audioRecordUseCase, AudioSettingsDetector autoRecordingConfigUseCase, RatingPromptManager timeElapsed, MediaStoreRepository mediaStoreRepository, MediaSessionConnection mediaSessionConnection, RecordingErrorMessageProvider recordingError) {
        return new RecordingActionCreator(dispatcher, resourceProvider, recordingEngine, recordingSettingRepository, recordableTimeUseCase, audioRecordUseCase, autoRecordingConfigUseCase, timeElapsed, mediaStoreRepository, mediaSessionConnection, recordingError);
    }

    @Override
    public RecordingActionCreator get() {
        // Providers are called left to right in constructor order. An exception from any one skips
        // the rest, and no instance is made. Whether calls share objects depends on each
        // provider's binding.
        return newInstance(dispatcherProvider.get(), resourceProvider.get(), recordingEngineProvider.get(), recordingSettingRepositoryProvider.get(), recordableTimeUseCaseProvider.get(), audioRecordUseCaseProvider.get(), autoRecordingConfigUseCaseProvider.get(), timeElapsedProvider.get(), mediaStoreRepositoryProvider.get(), mediaSessionConnectionProvider.get(), recordingErrorProvider.get());
    }
}

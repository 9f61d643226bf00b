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

    private final javax.inject.Provider<ActionDispatcher> viewProvider;

    private final javax.inject.Provider<ResourceProvider> resourceProvider;

    private final javax.inject.Provider<RecordingController> recordingStateProvider;

    private final javax.inject.Provider<RecordingSettings> timerProvider;

    private final javax.inject.Provider<RecordingInfoFormatter> fileProvider;

    private final javax.inject.Provider<RecordCreator> playerProvider;

    private final javax.inject.Provider<AudioSettingsDetector> levelProvider;

    private final javax.inject.Provider<RatingPromptManager> timeElapsedProvider;

    private final javax.inject.Provider<MediaStoreRepository> preferencesProvider;

    private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

    private final javax.inject.Provider<RecordingErrorMessageProvider> eventProvider;

    /**
     * Only stores the providers. None is called here, so construction cannot fail because of a
     * dependency.
     */
    public RecordingActionCreatorFactory(javax.inject.Provider<ActionDispatcher> viewProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> recordingStateProvider, javax.inject.Provider<RecordingSettings> timerProvider, javax.inject.Provider<RecordingInfoFormatter> fileProvider, javax.inject.Provider<RecordCreator> playerProvider, javax.inject.Provider<AudioSettingsDetector> levelProvider, javax.inject.Provider<RatingPromptManager> timeElapsedProvider, javax.inject.Provider<MediaStoreRepository> preferencesProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider, javax.inject.Provider<RecordingErrorMessageProvider> eventProvider) {
        this.viewProvider = viewProvider;
        this.resourceProvider = resourceProvider;
        this.recordingStateProvider = recordingStateProvider;
        this.timerProvider = timerProvider;
        this.fileProvider = fileProvider;
        this.playerProvider = playerProvider;
        this.levelProvider = levelProvider;
        this.timeElapsedProvider = timeElapsedProvider;
        this.preferencesProvider = preferencesProvider;
        this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
        this.eventProvider = eventProvider;
    }

    public static RecordingActionCreatorFactory create(javax.inject.Provider<ActionDispatcher> viewProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> recordingStateProvider, javax.inject.Provider<RecordingSettings> timerProvider, javax.inject.Provider<RecordingInfoFormatter> fileProvider, javax.inject.Provider<RecordCreator> playerProvider, javax.inject.Provider<AudioSettingsDetector> levelProvider, javax.inject.Provider<RatingPromptManager> timeElapsedProvider, javax.inject.Provider<MediaStoreRepository> preferencesProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider, javax.inject.Provider<RecordingErrorMessageProvider> eventProvider) {
        return new RecordingActionCreatorFactory(viewProvider, resourceProvider, recordingStateProvider, timerProvider, fileProvider, playerProvider, levelProvider, timeElapsedProvider, preferencesProvider, mediaSessionConnectionProvider, eventProvider);
    }

    /**
     * Builds the creator from ready values. No two parameters share a type, so a misordered call
     * fails to compile rather than silently swapping dependencies, whatever the parameter names
     * suggest.
     */
    public static RecordingActionCreator newInstance(ActionDispatcher view, ResourceProvider resourceProvider, RecordingController recordingState, RecordingSettings timer, RecordingInfoFormatter file, RecordCreator player, AudioSettingsDetector level, RatingPromptManager timeElapsed, MediaStoreRepository preferences, MediaSessionConnection mediaSessionConnection, RecordingErrorMessageProvider event) {
        return new RecordingActionCreator(view, resourceProvider, recordingState, timer, file, player, level, timeElapsed, preferences, mediaSessionConnection, event);
    }

    @Override
    public RecordingActionCreator get() {
        // Providers are called left to right in constructor order. An exception from any one skips
        // the rest, and no instance is made. Whether calls share objects depends on each
        // provider's binding.
        return newInstance(viewProvider.get(), resourceProvider.get(), recordingStateProvider.get(), timerProvider.get(), fileProvider.get(), playerProvider.get(), levelProvider.get(), timeElapsedProvider.get(), preferencesProvider.get(), mediaSessionConnectionProvider.get(), eventProvider.get());
    }
}

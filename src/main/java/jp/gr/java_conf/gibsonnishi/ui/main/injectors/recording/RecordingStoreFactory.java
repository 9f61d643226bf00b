/*
 * Builds RecordingStore instances for Dagger from six Providers. The component hands the providers
 * to create or to the constructor, and either one only keeps them. get() then asks each provider
 * for a value and passes all six to newInstance, which calls the RecordingStore constructor. No
 * provider is called until get(), so building this factory creates none of the dependencies.
 * newInstance lets code that already holds the six objects build a store without providers.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import dagger.internal.Factory;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.core.TimeFormatter;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;

/**
 * Builds a new RecordingStore on each get(). Its RecordingActionCreator comes from
 * actionCreatorProvider, the type RecordingActionCreatorFactory builds, and is shared only if that
 * provider returns the same object.
 */
public final class RecordingStoreFactory implements Factory<RecordingStore> {

    /**
     * Providers are kept instead of their values so that every get() asks again; whether that
     * yields a new object or a shared one is the provider's choice, not this class's.
     */
    private final javax.inject.Provider<ActionDispatcher> dispatcherProvider;

    private final javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider;

    private final javax.inject.Provider<ResourceProvider> resourceProvider;

    private final javax.inject.Provider<RecordingController> recordingEngineProvider;

    private final javax.inject.Provider<TimeFormatter> formatUseCaseProvider;

    private final javax.inject.Provider<RecordingActionCreator> actionCreatorProvider;

    /**
     * Only stores the providers. A null one is not rejected here and would surface as a
     * NullPointerException when get() calls it.
     */
    public RecordingStoreFactory(javax.inject.Provider<ActionDispatcher> dispatcherProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> recordingEngineProvider, javax.inject.Provider<TimeFormatter> formatUseCaseProvider, javax.inject.Provider<RecordingActionCreator> actionCreatorProvider) {
        this.dispatcherProvider = dispatcherProvider;
        this.recordingSettingRepositoryProvider = recordingSettingRepositoryProvider;
        this.resourceProvider = resourceProvider;
        this.recordingEngineProvider = recordingEngineProvider;
        this.formatUseCaseProvider = formatUseCaseProvider;
        this.actionCreatorProvider = actionCreatorProvider;
    }

    /**
     * Static form of the constructor for callers that build the factory by method call; it adds no
     * checks or caching.
     */
    public static RecordingStoreFactory create(javax.inject.Provider<ActionDispatcher> dispatcherProvider, javax.inject.Provider<RecordingSettings> recordingSettingRepositoryProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> recordingEngineProvider, javax.inject.Provider<TimeFormatter> formatUseCaseProvider, javax.inject.Provider<RecordingActionCreator> actionCreatorProvider) {
        return new RecordingStoreFactory(dispatcherProvider, recordingSettingRepositoryProvider, resourceProvider, recordingEngineProvider, formatUseCaseProvider, actionCreatorProvider);
    }

    /**
     * Parameter order matches the RecordingStore constructor one for one, and get() passes
     * provider values in this same order.
     */
    public static RecordingStore newInstance(ActionDispatcher dispatcher, RecordingSettings recordingSettingRepository, ResourceProvider resourceProvider, RecordingController recordingEngine, TimeFormatter formatUseCase, RecordingActionCreator actionCreator) {
        return new RecordingStore(dispatcher, recordingSettingRepository, resourceProvider, recordingEngine, formatUseCase, actionCreator);
    }

    @Override
    public RecordingStore get() {
        // Provider calls run left to right, and a throw skips the remaining ones. All six types
        // differ, so a reordered argument list will not compile.
        return newInstance(dispatcherProvider.get(), recordingSettingRepositoryProvider.get(), resourceProvider.get(), recordingEngineProvider.get(), formatUseCaseProvider.get(), actionCreatorProvider.get());
    }
}

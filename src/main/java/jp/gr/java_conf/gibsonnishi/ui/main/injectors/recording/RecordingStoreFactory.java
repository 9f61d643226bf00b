package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import dagger.internal.Factory;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.core.TimeFormatter;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;

/**
 * Builds a new RecordingStore on each get(). Its RecordingActionCreator comes from
 * presenterProvider, the type RecordingActionCreatorFactory builds, and is shared only if that
 * provider returns the same object.
 */
public final class RecordingStoreFactory implements Factory<RecordingStore> {

    private final javax.inject.Provider<ActionDispatcher> viewProvider;

    private final javax.inject.Provider<RecordingSettings> recordingStateProvider;

    private final javax.inject.Provider<ResourceProvider> resourceProvider;

    private final javax.inject.Provider<RecordingController> stateProvider;

    private final javax.inject.Provider<TimeFormatter> clockProvider;

    private final javax.inject.Provider<RecordingActionCreator> presenterProvider;

    public RecordingStoreFactory(javax.inject.Provider<ActionDispatcher> viewProvider, javax.inject.Provider<RecordingSettings> recordingStateProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> stateProvider, javax.inject.Provider<TimeFormatter> clockProvider, javax.inject.Provider<RecordingActionCreator> presenterProvider) {
        this.viewProvider = viewProvider;
        this.recordingStateProvider = recordingStateProvider;
        this.resourceProvider = resourceProvider;
        this.stateProvider = stateProvider;
        this.clockProvider = clockProvider;
        this.presenterProvider = presenterProvider;
    }

    public static RecordingStoreFactory create(javax.inject.Provider<ActionDispatcher> viewProvider, javax.inject.Provider<RecordingSettings> recordingStateProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<RecordingController> stateProvider, javax.inject.Provider<TimeFormatter> clockProvider, javax.inject.Provider<RecordingActionCreator> presenterProvider) {
        return new RecordingStoreFactory(viewProvider, recordingStateProvider, resourceProvider, stateProvider, clockProvider, presenterProvider);
    }

    public static RecordingStore newInstance(ActionDispatcher view, RecordingSettings recordingState, ResourceProvider resourceProvider, RecordingController state, TimeFormatter clock, RecordingActionCreator presenter) {
        return new RecordingStore(view, recordingState, resourceProvider, state, clock, presenter);
    }

    @Override
    public RecordingStore get() {
        // Provider calls run left to right, and a throw skips the remaining ones. All six types
        // differ, so a reordered argument list will not compile.
        return newInstance(viewProvider.get(), recordingStateProvider.get(), resourceProvider.get(), stateProvider.get(), clockProvider.get(), presenterProvider.get());
    }
}

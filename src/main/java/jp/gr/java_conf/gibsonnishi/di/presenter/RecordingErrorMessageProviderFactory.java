/*
 * Supplies RecordingErrorMessageProvider objects through Dagger's Factory contract. The
 * constructor or create stores two providers, and each get() pulls one ResourceProvider and one
 * RecordingSettings and passes them to newInstance, which calls the provider's constructor.
 * Nothing is cached, so every get() yields a separate object.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;

public final class RecordingErrorMessageProviderFactory implements Factory<RecordingErrorMessageProvider> {
    private final Provider<ResourceProvider> resourceProvider;

    /**
     * Despite its repository-style name, this provider yields RecordingSettings, the second
     * constructor argument.
     */
    private final Provider<RecordingSettings> recordingSettingRepositoryProvider;

    public RecordingErrorMessageProviderFactory(Provider<ResourceProvider> resourceProvider, Provider<RecordingSettings> recordingSettingRepositoryProvider) {
        this.resourceProvider = resourceProvider;
        this.recordingSettingRepositoryProvider = recordingSettingRepositoryProvider;
    }

    @Override
    public RecordingErrorMessageProvider get() {
        // The resources are resolved before the settings; if either get() throws, no object is
        // built.
        return newInstance(resourceProvider.get(), recordingSettingRepositoryProvider.get());
    }

    public static RecordingErrorMessageProviderFactory create(Provider<ResourceProvider> resourceProvider,
                                           Provider<RecordingSettings> recordingSettingRepositoryProvider) {
        // Equivalent to the constructor; neither provider is called here.
        return new RecordingErrorMessageProviderFactory(resourceProvider, recordingSettingRepositoryProvider);
    }

    /**
     * resourceProvider supplies ResourceProvider and recordingSettingRepositoryProvider supplies
     * RecordingSettings. The argument order follows the constructor.
     */
    public static RecordingErrorMessageProvider newInstance(ResourceProvider resourceProvider, RecordingSettings recordingSettingRepository) {
        return new RecordingErrorMessageProvider(resourceProvider, recordingSettingRepository);
    }
}

package jp.gr.java_conf.gibsonnishi.di.presenter;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;

public final class RecordingErrorMessageProviderFactory implements Factory<RecordingErrorMessageProvider> {
    private final Provider<ResourceProvider> serviceProvider;

    private final Provider<RecordingSettings> clientProvider;

    public RecordingErrorMessageProviderFactory(Provider<ResourceProvider> serviceProvider, Provider<RecordingSettings> clientProvider) {
        this.serviceProvider = serviceProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public RecordingErrorMessageProvider get() {
        return newInstance(serviceProvider.get(), clientProvider.get());
    }

    public static RecordingErrorMessageProviderFactory create(Provider<ResourceProvider> serviceProvider,
                                           Provider<RecordingSettings> clientProvider) {
        return new RecordingErrorMessageProviderFactory(serviceProvider, clientProvider);
    }

    /**
     * serviceProvider supplies ResourceProvider and clientProvider supplies RecordingSettings. The
     * argument order follows the constructor.
     */
    public static RecordingErrorMessageProvider newInstance(ResourceProvider service, RecordingSettings client) {
        return new RecordingErrorMessageProvider(service, client);
    }
}

package jp.gr.java_conf.gibsonnishi.di.presenter;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GatewayFactory implements Factory<RecordingFileWriter> {
    private final Provider<Context> contextProvider;

    private final Provider<WaveHeaderWriter> useCaseProvider;

    public GatewayFactory(Provider<Context> contextProvider, Provider<WaveHeaderWriter> useCaseProvider) {
        this.contextProvider = contextProvider;
        this.useCaseProvider = useCaseProvider;
    }

    @Override
    public RecordingFileWriter get() {
        return newInstance(contextProvider.get(), useCaseProvider.get());
    }

    public static GatewayFactory create(Provider<Context> contextProvider, Provider<WaveHeaderWriter> useCaseProvider) {
        return new GatewayFactory(contextProvider, useCaseProvider);
    }

    public static RecordingFileWriter newInstance(Context context, WaveHeaderWriter useCase) {
        return new RecordingFileWriter(context, useCase);
    }
}

package jp.gr.java_conf.gibsonnishi.di.presenter;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RecordingFileWriterFactory implements Factory<RecordingFileWriter> {
    private final Provider<Context> contextProvider;

    private final Provider<WaveHeaderWriter> useCaseProvider;

    public RecordingFileWriterFactory(Provider<Context> contextProvider, Provider<WaveHeaderWriter> useCaseProvider) {
        this.contextProvider = contextProvider;
        this.useCaseProvider = useCaseProvider;
    }

    @Override
    public RecordingFileWriter get() {
        return newInstance(contextProvider.get(), useCaseProvider.get());
    }

    public static RecordingFileWriterFactory create(Provider<Context> contextProvider, Provider<WaveHeaderWriter> useCaseProvider) {
        return new RecordingFileWriterFactory(contextProvider, useCaseProvider);
    }

    public static RecordingFileWriter newInstance(Context context, WaveHeaderWriter useCase) {
        return new RecordingFileWriter(context, useCase);
    }
}

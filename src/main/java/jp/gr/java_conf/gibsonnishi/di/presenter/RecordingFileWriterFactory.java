/*
 * Supplies a new RecordingFileWriter on every get(). The stored Context and WaveHeaderWriter
 * providers are each queried once, in that order, and their results go to newInstance, which runs
 * the writer's constructor. create and the constructor only store the providers, so no dependency
 * is resolved before get().
 */
package jp.gr.java_conf.gibsonnishi.di.presenter;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RecordingFileWriterFactory implements Factory<RecordingFileWriter> {
    private final Provider<Context> contextProvider;

    /**
     * Yields the WaveHeaderWriter that becomes the writer's second constructor argument.
     */
    private final Provider<WaveHeaderWriter> wavHeaderWriterProvider;

    public RecordingFileWriterFactory(Provider<Context> contextProvider, Provider<WaveHeaderWriter> wavHeaderWriterProvider) {
        this.contextProvider = contextProvider;
        this.wavHeaderWriterProvider = wavHeaderWriterProvider;
    }

    @Override
    public RecordingFileWriter get() {
        return newInstance(contextProvider.get(), wavHeaderWriterProvider.get());
    }

    public static RecordingFileWriterFactory create(Provider<Context> contextProvider, Provider<WaveHeaderWriter> wavHeaderWriterProvider) {
        return new RecordingFileWriterFactory(contextProvider, wavHeaderWriterProvider);
    }

    public static RecordingFileWriter newInstance(Context context, WaveHeaderWriter wavHeaderWriter) {
        return new RecordingFileWriter(context, wavHeaderWriter);
    }
}

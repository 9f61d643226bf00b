/*
 * Builds a RecordingInfoFormatter from a Context for Dagger. get() reads the Context provider on
 * every call and passes the result to newInstance, so each get() yields a new formatter. Callers
 * that already hold a Context can call newInstance directly.
 */
package jp.gr.java_conf.gibsonnishi.di.data;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RecordingInfoFormatterFactory implements Factory<RecordingInfoFormatter> {
    private final Provider<Context> contextProvider;

    public RecordingInfoFormatterFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }

    @Override
    public RecordingInfoFormatter get() {
        return newInstance(contextProvider.get());
    }

    public static RecordingInfoFormatterFactory create(Provider<Context> contextProvider) {
        return new RecordingInfoFormatterFactory(contextProvider);
    }

    public static RecordingInfoFormatter newInstance(Context context) {
        return new RecordingInfoFormatter(context);
    }
}

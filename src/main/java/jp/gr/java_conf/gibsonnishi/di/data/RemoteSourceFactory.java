package jp.gr.java_conf.gibsonnishi.di.data;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RemoteSourceFactory implements Factory<RecordingInfoFormatter> {
    private final Provider<Context> contextProvider;

    public RemoteSourceFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }

    @Override
    public RecordingInfoFormatter get() {
        return newInstance(contextProvider.get());
    }

    public static RemoteSourceFactory create(Provider<Context> contextProvider) {
        return new RemoteSourceFactory(contextProvider);
    }

    public static RecordingInfoFormatter newInstance(Context context) {
        return new RecordingInfoFormatter(context);
    }
}

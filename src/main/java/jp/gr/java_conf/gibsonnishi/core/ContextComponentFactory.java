package jp.gr.java_conf.gibsonnishi.core;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextComponentFactory implements Factory<BackgroundManager> {
    private final Provider<Context> contextProvider;

    public ContextComponentFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }

    @Override
    public BackgroundManager get() {
        return newInstance(contextProvider.get());
    }

    public static ContextComponentFactory create(Provider<Context> contextProvider) {
        return new ContextComponentFactory(contextProvider);
    }

    public static BackgroundManager newInstance(Context context) {
        return new BackgroundManager(context);
    }
}

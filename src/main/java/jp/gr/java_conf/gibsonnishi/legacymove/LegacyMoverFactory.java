package jp.gr.java_conf.gibsonnishi.legacymove;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage;

public final class LegacyMoverFactory implements Factory<LegacyMover> {
    private final Provider<Context> contextProvider;

    private final Provider<FileStorage> cacheProvider;

    public LegacyMoverFactory(Provider<Context> contextProvider, Provider<FileStorage> cacheProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public LegacyMover get() {
        return newInstance(contextProvider.get(), cacheProvider.get());
    }

    public static LegacyMoverFactory create(Provider<Context> contextProvider, Provider<FileStorage> cacheProvider) {
        return new LegacyMoverFactory(contextProvider, cacheProvider);
    }

    public static LegacyMover newInstance(Context context, FileStorage cache) {
        return new LegacyMover(context, cache);
    }
}

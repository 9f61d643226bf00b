package jp.gr.java_conf.gibsonnishi.core;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StorageFactory implements Factory<StorageManager2> {
    private final Provider<Context> contextProvider;

    public StorageFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }

    @Override
    public StorageManager2 get() {
        return newInstance(contextProvider.get());
    }

    public static StorageFactory create(Provider<Context> contextProvider) {
        return new StorageFactory(contextProvider);
    }

    public static StorageManager2 newInstance(Context context) {
        return new StorageManager2(context);
    }
}

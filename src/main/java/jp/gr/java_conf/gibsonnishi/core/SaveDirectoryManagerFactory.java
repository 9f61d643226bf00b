/*
 * Supplies SaveDirectoryManager objects for dependency injection. get pulls a Context from the
 * stored provider and builds a new manager through newInstance. Nothing here caches the result, so
 * any sharing of a single manager comes from the scoping that wraps this factory.
 */
package jp.gr.java_conf.gibsonnishi.core;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SaveDirectoryManagerFactory implements Factory<SaveDirectoryManager> {
    private final Provider<Context> contextProvider;

    public SaveDirectoryManagerFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }

    @Override
    public SaveDirectoryManager get() {
        return newInstance(contextProvider.get());
    }

    public static SaveDirectoryManagerFactory create(Provider<Context> contextProvider) {
        return new SaveDirectoryManagerFactory(contextProvider);
    }

    public static SaveDirectoryManager newInstance(Context context) {
        return new SaveDirectoryManager(context);
    }
}

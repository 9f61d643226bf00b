/*
 * Supplies BackgroundManager instances for dependency injection. create wraps a Context provider,
 * and each get pulls a Context from it and builds a new manager through newInstance. Callers that
 * already hold a Context can call newInstance directly.
 */
package jp.gr.java_conf.gibsonnishi.core;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BackgroundManagerFactory implements Factory<BackgroundManager> {
    private final Provider<Context> contextProvider;

    public BackgroundManagerFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }

    @Override
    public BackgroundManager get() {
        return newInstance(contextProvider.get());
    }

    public static BackgroundManagerFactory create(Provider<Context> contextProvider) {
        return new BackgroundManagerFactory(contextProvider);
    }

    public static BackgroundManager newInstance(Context context) {
        return new BackgroundManager(context);
    }
}

package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;

/**
 * Supplies ResourceProvider through AppModule.provideContextHolder. The Context is read from its
 * provider on each get().
 */
public final class ContextServiceFactory implements Factory<ResourceProvider> {
    private final Provider<Context> contextProvider;

    public ContextServiceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextServiceFactory create(Provider<Context> contextProvider) {
        return new ContextServiceFactory(contextProvider);
    }

    /**
     * A null ResourceProvider throws NullPointerException.
     */
    public static ResourceProvider provideStorage(Context context) {
        ResourceProvider provideContextHolder = AppModule.provideContextHolder(context);
        Preconditions.checkNotNull(provideContextHolder, "Cannot return null from a non-@Nullable @Provides method");
        return provideContextHolder;
    }

    @Override
    public ResourceProvider get() {
        return provideStorage(this.contextProvider.get());
    }
}

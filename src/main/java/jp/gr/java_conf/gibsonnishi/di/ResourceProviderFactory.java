/*
 * Adapts AppModule's static ResourceProvider provision to Dagger's Factory, so no AppModule
 * instance is held, only a Context provider. get() fetches a Context, and the static
 * provideResourceProvider passes it to AppModule and applies the null check.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;

/**
 * Supplies ResourceProvider through AppModule.provideResourceProvider. The Context is read from its
 * provider on each get().
 */
public final class ResourceProviderFactory implements Factory<ResourceProvider> {
    private final Provider<Context> contextProvider;

    public ResourceProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ResourceProviderFactory create(Provider<Context> contextProvider) {
        return new ResourceProviderFactory(contextProvider);
    }

    /**
     * A null ResourceProvider throws NullPointerException.
     */
    public static ResourceProvider provideResourceProvider(Context context) {
        ResourceProvider provideResourceProvider = AppModule.provideResourceProvider(context);
        Preconditions.checkNotNull(provideResourceProvider, "Cannot return null from a non-@Nullable @Provides method");
        return provideResourceProvider;
    }

    @Override
    public ResourceProvider get() {
        // The provider is read on every call and nothing is cached here, so each get() goes back
        // to AppModule.
        return provideResourceProvider(this.contextProvider.get());
    }
}

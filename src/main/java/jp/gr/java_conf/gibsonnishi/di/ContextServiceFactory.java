package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import jp.gr.java_conf.gibsonnishi.di.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.data.AppStorage;

/**
 * Supplies AppStorage through AppModule.provideContextHolder. The Context is read from its
 * provider on each get().
 */
public final class ContextServiceFactory implements Factory<AppStorage> {
    private final Provider<Context> contextProvider;

    public ContextServiceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextServiceFactory create(Provider<Context> contextProvider) {
        return new ContextServiceFactory(contextProvider);
    }

    /**
     * A null AppStorage throws NullPointerException.
     */
    public static AppStorage provideStorage(Context context) {
        AppStorage provideContextHolder = AppModule.provideContextHolder(context);
        Preconditions.checkNotNull(provideContextHolder, "Cannot return null from a non-@Nullable @Provides method");
        return provideContextHolder;
    }

    @Override
    public AppStorage get() {
        return provideStorage(this.contextProvider.get());
    }
}

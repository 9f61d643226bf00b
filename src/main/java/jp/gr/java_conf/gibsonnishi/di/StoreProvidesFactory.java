package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification;

/**
 * Supplies MoveFilesNotification through ServiceModule.provideService. The Context is read from its
 * provider on every get().
 */
public final class StoreProvidesFactory implements Factory<MoveFilesNotification> {
    private final Provider<Context> contextProvider;

    public StoreProvidesFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static StoreProvidesFactory create(Provider<Context> contextProvider) {
        return new StoreProvidesFactory(contextProvider);
    }

    /**
     * A null store from the module throws NullPointerException rather than reaching the injected
     * field.
     */
    public static MoveFilesNotification provideStore(Context context) {
        MoveFilesNotification provideService = ServiceModule.provideService(context);
        Preconditions.checkNotNull(provideService, "Cannot return null from a non-@Nullable @Provides method");
        return provideService;
    }

    @Override
    public MoveFilesNotification get() {
        return provideStore(this.contextProvider.get());
    }
}

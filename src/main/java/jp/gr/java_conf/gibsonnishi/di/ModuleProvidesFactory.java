package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder;

/**
 * Needs both the ContextModule instance and a Context provider. provideHolder is called on the
 * module instance, while the AppModule calls elsewhere are static.
 */
public final class ModuleProvidesFactory implements Factory<RecordingNotificationBuilder> {
    private final Provider<Context> contextProvider;
    private final ContextModule module;

    public ModuleProvidesFactory(ContextModule contextModule, Provider<Context> contextProvider) {
        this.module = contextModule;
        this.contextProvider = contextProvider;
    }

    public static ModuleProvidesFactory create(ContextModule contextModule, Provider<Context> contextProvider) {
        return new ModuleProvidesFactory(contextModule, contextProvider);
    }

    /**
     * A null RecordingNotificationBuilder from provideHolder throws NullPointerException.
     */
    public static RecordingNotificationBuilder provideService(ContextModule contextModule, Context context) {
        RecordingNotificationBuilder provideHolder = contextModule.provideHolder(context);
        Preconditions.checkNotNull(provideHolder, "Cannot return null from a non-@Nullable @Provides method");
        return provideHolder;
    }

    @Override
    public RecordingNotificationBuilder get() {
        return provideService(this.module, this.contextProvider.get());
    }
}

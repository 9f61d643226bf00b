package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import jp.gr.java_conf.gibsonnishi.di.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.data.recording.RecordingStore;

/**
 * Needs both the ContextModule instance and a Context provider. provideHolder is called on the
 * module instance, while the AppModule calls elsewhere are static.
 */
public final class ModuleProvidesFactory implements Factory<RecordingStore> {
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
     * A null RecordingStore from provideHolder throws NullPointerException.
     */
    public static RecordingStore provideService(ContextModule contextModule, Context context) {
        RecordingStore provideHolder = contextModule.provideHolder(context);
        Preconditions.checkNotNull(provideHolder, "Cannot return null from a non-@Nullable @Provides method");
        return provideHolder;
    }

    @Override
    public RecordingStore get() {
        return provideService(this.module, this.contextProvider.get());
    }
}

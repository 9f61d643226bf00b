/*
 * Wraps RecordingServiceModule's RecordingNotificationBuilder provision as a Factory, storing the
 * module and a Context provider. get() pulls a Context each time and passes both to the static
 * provideRecordingNotificationBuilder, which calls the module and rejects a null result. The
 * module hands the Context straight to the constructor, so the builder receives whichever Context
 * the provider yields. MoveFilesServiceModule, by contrast, swaps in applicationContext.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder;

/**
 * Needs both the RecordingServiceModule instance and a Context provider.
 * provideRecordingNotificationBuilder is called on the module instance, while the AppModule calls
 * elsewhere are static.
 */
public final class RecordingNotificationBuilderFactory implements Factory<RecordingNotificationBuilder> {
    private final Provider<Context> contextProvider;
    private final RecordingServiceModule module;

    public RecordingNotificationBuilderFactory(RecordingServiceModule recordingServiceModule, Provider<Context> contextProvider) {
        this.module = recordingServiceModule;
        this.contextProvider = contextProvider;
    }

    public static RecordingNotificationBuilderFactory create(RecordingServiceModule recordingServiceModule, Provider<Context> contextProvider) {
        return new RecordingNotificationBuilderFactory(recordingServiceModule, contextProvider);
    }

    /**
     * A null RecordingNotificationBuilder from provideRecordingNotificationBuilder throws
     * NullPointerException.
     */
    public static RecordingNotificationBuilder provideRecordingNotificationBuilder(RecordingServiceModule recordingServiceModule, Context context) {
        RecordingNotificationBuilder provideRecordingNotificationBuilder = recordingServiceModule.provideRecordingNotificationBuilder(context);
        Preconditions.checkNotNull(provideRecordingNotificationBuilder, "Cannot return null from a non-@Nullable @Provides method");
        return provideRecordingNotificationBuilder;
    }

    @Override
    public RecordingNotificationBuilder get() {
        // Neither this class nor the module caches, so two get() calls read the Context provider
        // twice and construct two builders.
        return provideRecordingNotificationBuilder(this.module, this.contextProvider.get());
    }
}

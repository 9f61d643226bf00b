/*
 * Supplies a MediaSessionConnection by handing the Application from its provider to
 * AppModule.provideMediaSessionConnection and rejecting a null result. The factory caches nothing,
 * and each get repeats the module call.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

public final class MediaSessionConnectionFactory implements Factory<MediaSessionConnection> {
    /**
     * Held as a provider and resolved on each get, so the Application is fetched only when a
     * connection is requested.
     */
    private final Provider<Application> applicationProvider;

    public MediaSessionConnectionFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static MediaSessionConnectionFactory create(Provider<Application> applicationProvider) {
        return new MediaSessionConnectionFactory(applicationProvider);
    }

    /**
     * Also callable statically without a factory. A null from the module makes checkNotNull throw
     * rather than being injected into a non-nullable dependency.
     */
    public static MediaSessionConnection provideMediaSessionConnection(Application application) {
        MediaSessionConnection provideMediaSessionConnection = AppModule.provideMediaSessionConnection(application);
        Preconditions.checkNotNull(provideMediaSessionConnection, "Cannot return null from a non-@Nullable @Provides method");
        return provideMediaSessionConnection;
    }

    @Override
    public MediaSessionConnection get() {
        return provideMediaSessionConnection(this.applicationProvider.get());
    }
}

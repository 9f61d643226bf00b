/*
 * Supplies a ContentResolver to the dependency graph by passing the Application from its provider
 * to AppModule.provideContentResolver and rejecting a null result. The factory keeps no instance
 * of its own, so each get call asks the provider again and repeats the module call.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.app.Application;
import android.content.ContentResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentResolverFactory implements Factory<ContentResolver> {
    /**
     * Resolved on each get rather than at construction, so the Application is only requested when
     * a resolver is needed.
     */
    private final Provider<Application> applicationProvider;

    public ContentResolverFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static ContentResolverFactory create(Provider<Application> applicationProvider) {
        return new ContentResolverFactory(applicationProvider);
    }

    /**
     * Usable without a factory instance. If the module returns null, checkNotNull throws instead
     * of letting null reach a non-nullable binding.
     */
    public static ContentResolver provideContentResolver(Application application) {
        ContentResolver provideContentResolver = AppModule.provideContentResolver(application);
        Preconditions.checkNotNull(provideContentResolver, "Cannot return null from a non-@Nullable @Provides method");
        return provideContentResolver;
    }

    @Override
    public ContentResolver get() {
        return provideContentResolver(this.applicationProvider.get());
    }
}

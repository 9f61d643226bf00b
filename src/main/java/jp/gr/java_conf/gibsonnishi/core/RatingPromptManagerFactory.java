/*
 * Supplies RatingPromptManager instances for dependency injection from a Context provider and a
 * StartupPreferences provider. create stores both providers. get asks each provider for a value on
 * every call and passes the two values, context first, to newInstance, which builds a new manager.
 * Nothing is cached here.
 */
package jp.gr.java_conf.gibsonnishi.core;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.data.mediastore.StartupPreferences;

public final class RatingPromptManagerFactory implements Factory<RatingPromptManager> {
    private final Provider<Context> contextProvider;

    /**
     * This provider yields the StartupPreferences that is passed as the manager's second
     * constructor argument.
     */
    private final Provider<StartupPreferences> timeElapsedRepositoryProvider;

    public RatingPromptManagerFactory(Provider<Context> contextProvider, Provider<StartupPreferences> timeElapsedRepositoryProvider) {
        this.contextProvider = contextProvider;
        this.timeElapsedRepositoryProvider = timeElapsedRepositoryProvider;
    }

    @Override
    public RatingPromptManager get() {
        return newInstance(contextProvider.get(), timeElapsedRepositoryProvider.get());
    }

    public static RatingPromptManagerFactory create(Provider<Context> contextProvider,
                                        Provider<StartupPreferences> timeElapsedRepositoryProvider) {
        return new RatingPromptManagerFactory(contextProvider, timeElapsedRepositoryProvider);
    }

    public static RatingPromptManager newInstance(Context context, StartupPreferences timeElapsedRepository) {
        return new RatingPromptManager(context, timeElapsedRepository);
    }
}

package jp.gr.java_conf.gibsonnishi.core;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.data.mediastore.StartupPreferences;

public final class RatingPromptManagerFactory implements Factory<RatingPromptManager> {
    private final Provider<Context> contextProvider;

    private final Provider<StartupPreferences> dataProvider;

    public RatingPromptManagerFactory(Provider<Context> contextProvider, Provider<StartupPreferences> dataProvider) {
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
    }

    @Override
    public RatingPromptManager get() {
        return newInstance(contextProvider.get(), dataProvider.get());
    }

    public static RatingPromptManagerFactory create(Provider<Context> contextProvider,
                                        Provider<StartupPreferences> dataProvider) {
        return new RatingPromptManagerFactory(contextProvider, dataProvider);
    }

    public static RatingPromptManager newInstance(Context context, StartupPreferences data) {
        return new RatingPromptManager(context, data);
    }
}

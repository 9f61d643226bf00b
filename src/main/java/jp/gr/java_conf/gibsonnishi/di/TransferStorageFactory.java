package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier;

/**
 * Needs the FetcherModule instance and a Context provider. The Context is fetched anew on each
 * get() and passed to provideFetcher.
 */
public final class TransferStorageFactory implements Factory<TransferNotifier> {
    private final Provider<Context> contextProvider;
    private final FetcherModule module;

    public TransferStorageFactory(FetcherModule fetcherModule, Provider<Context> contextProvider) {
        this.module = fetcherModule;
        this.contextProvider = contextProvider;
    }

    public static TransferStorageFactory create(FetcherModule fetcherModule, Provider<Context> contextProvider) {
        return new TransferStorageFactory(fetcherModule, contextProvider);
    }

    /**
     * A null TransferNotifier from provideFetcher throws NullPointerException.
     */
    public static TransferNotifier provideTransferStorage(FetcherModule fetcherModule, Context context) {
        TransferNotifier provideFetcher = fetcherModule.provideFetcher(context);
        Preconditions.checkNotNull(provideFetcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideFetcher;
    }

    @Override
    public TransferNotifier get() {
        return provideTransferStorage(this.module, this.contextProvider.get());
    }
}

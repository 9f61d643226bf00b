package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import jp.gr.java_conf.gibsonnishi.di.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.data.transfer.TransferStorage;

/**
 * Needs the FetcherModule instance and a Context provider. The Context is fetched anew on each
 * get() and passed to provideFetcher.
 */
public final class TransferStorageFactory implements Factory<TransferStorage> {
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
     * A null TransferStorage from provideFetcher throws NullPointerException.
     */
    public static TransferStorage provideTransferStorage(FetcherModule fetcherModule, Context context) {
        TransferStorage provideFetcher = fetcherModule.provideFetcher(context);
        Preconditions.checkNotNull(provideFetcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideFetcher;
    }

    @Override
    public TransferStorage get() {
        return provideTransferStorage(this.module, this.contextProvider.get());
    }
}

/*
 * Adapts TransferServiceModule's TransferNotifier provision to the Factory interface. The static
 * provideTransferNotifier calls the module with a Context and null-checks the result, and get()
 * feeds it the stored module plus a Context read from the provider.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier;

/**
 * Needs the TransferServiceModule instance and a Context provider. The Context is fetched anew on
 * each get() and passed to provideTransferNotifier.
 */
public final class TransferNotifierFactory implements Factory<TransferNotifier> {
    private final Provider<Context> contextProvider;
    /**
     * The module's method is an instance method, unlike the static companion call in
     * MoveFilesNotificationFactory, so the module object has to be held.
     */
    private final TransferServiceModule module;

    public TransferNotifierFactory(TransferServiceModule transferServiceModule, Provider<Context> contextProvider) {
        this.module = transferServiceModule;
        this.contextProvider = contextProvider;
    }

    public static TransferNotifierFactory create(TransferServiceModule transferServiceModule, Provider<Context> contextProvider) {
        return new TransferNotifierFactory(transferServiceModule, contextProvider);
    }

    /**
     * A null TransferNotifier from provideTransferNotifier throws NullPointerException.
     */
    public static TransferNotifier provideTransferNotifier(TransferServiceModule transferServiceModule, Context context) {
        TransferNotifier provideTransferNotifier = transferServiceModule.provideTransferNotifier(context);
        Preconditions.checkNotNull(provideTransferNotifier, "Cannot return null from a non-@Nullable @Provides method");
        return provideTransferNotifier;
    }

    @Override
    public TransferNotifier get() {
        // TransferServiceModule constructs a new TransferNotifier from the Context as given, so
        // each get() yields a distinct notifier tied to whatever Context the provider returned.
        return provideTransferNotifier(this.module, this.contextProvider.get());
    }
}

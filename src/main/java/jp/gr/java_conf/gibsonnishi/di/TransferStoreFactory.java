/*
 * Adapts TransferModule's TransferStore provision to Dagger's Factory. The static
 * provideTransferStore does the module call and the null check, and get() simply supplies the
 * stored module, so it takes no provider inputs.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferStore;

/**
 * Supplies TransferStore from the held TransferModule. Nothing is cached here, so every get()
 * calls provideTransferStore on the module again.
 */
public final class TransferStoreFactory implements Factory<TransferStore> {
    /**
     * Held as given. A null module causes NullPointerException only on the first get().
     */
    private final TransferModule module;

    public TransferStoreFactory(TransferModule transferModule) {
        this.module = transferModule;
    }

    public static TransferStoreFactory create(TransferModule transferModule) {
        return new TransferStoreFactory(transferModule);
    }

    /**
     * A null result from the module throws NullPointerException instead of being injected.
     */
    public static TransferStore provideTransferStore(TransferModule transferModule) {
        TransferStore provideTransferStore = transferModule.provideTransferStore();
        Preconditions.checkNotNull(provideTransferStore, "Cannot return null from a non-@Nullable @Provides method");
        return provideTransferStore;
    }

    @Override
    public TransferStore get() {
        return provideTransferStore(this.module);
    }
}

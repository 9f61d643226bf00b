package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferStore;

/**
 * Supplies TransferStore from the held TransferModule. Nothing is cached here, so every get()
 * calls provideTransfer on the module again.
 */
public final class TransferProvidesFactory implements Factory<TransferStore> {
    private final TransferModule module;

    public TransferProvidesFactory(TransferModule transferModule) {
        this.module = transferModule;
    }

    public static TransferProvidesFactory create(TransferModule transferModule) {
        return new TransferProvidesFactory(transferModule);
    }

    /**
     * A null result from the module throws NullPointerException instead of being injected.
     */
    public static TransferStore provideTransfer(TransferModule transferModule) {
        TransferStore provideTransfer = transferModule.provideTransfer();
        Preconditions.checkNotNull(provideTransfer, "Cannot return null from a non-@Nullable @Provides method");
        return provideTransfer;
    }

    @Override
    public TransferStore get() {
        return provideTransfer(this.module);
    }
}

/*
 * Supplies a new LegacyMover on each get(). The Context provider and the FileStorage provider are
 * each called once, in constructor order, and their results go to newInstance. Only providers are
 * stored, so nothing is resolved until get(), and if the first provider throws, the second is
 * never called.
 */
package jp.gr.java_conf.gibsonnishi.legacymove;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage;

public final class LegacyMoverFactory implements Factory<LegacyMover> {
    private final Provider<Context> contextProvider;

    private final Provider<FileStorage> fileStorageProvider;

    public LegacyMoverFactory(Provider<Context> contextProvider, Provider<FileStorage> fileStorageProvider) {
        this.contextProvider = contextProvider;
        this.fileStorageProvider = fileStorageProvider;
    }

    @Override
    public LegacyMover get() {
        return newInstance(contextProvider.get(), fileStorageProvider.get());
    }

    public static LegacyMoverFactory create(Provider<Context> contextProvider, Provider<FileStorage> fileStorageProvider) {
        return new LegacyMoverFactory(contextProvider, fileStorageProvider);
    }

    public static LegacyMover newInstance(Context context, FileStorage fileStorage) {
        return new LegacyMover(context, fileStorage);
    }
}

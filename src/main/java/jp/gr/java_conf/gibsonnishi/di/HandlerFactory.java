/*
 * Supplies a Handler from AppModule.provideHandler, which takes no inputs. One shared factory
 * instance therefore serves every caller, and each get goes straight to the module with a null
 * check.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HandlerFactory implements Factory<Handler> {
    /**
     * The holder class delays building the single factory until create is first called, and class
     * initialization makes that lazy setup thread-safe.
     */
    private static final class InstanceHolder {
        private static final HandlerFactory INSTANCE = new HandlerFactory();
    }

    public static HandlerFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Handler provideHandler() {
        Handler provideHandler = AppModule.provideHandler();
        Preconditions.checkNotNull(provideHandler, "Cannot return null from a non-@Nullable @Provides method");
        return provideHandler;
    }

    @Override
    public Handler get() {
        return provideHandler();
    }
}

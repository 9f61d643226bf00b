/*
 * Adapts a static provision to Dagger's Factory. MoveFilesServiceModule declares
 * provideMoveFilesNotification as a @JvmStatic companion function, so no module instance is kept
 * here, only a Context provider. get() reads a Context and forwards it to the static
 * provideMoveFilesNotification, which calls the module and null-checks the result.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification;

/**
 * Supplies MoveFilesNotification through MoveFilesServiceModule.provideMoveFilesNotification. The
 * Context is read from its provider on every get().
 */
public final class MoveFilesNotificationFactory implements Factory<MoveFilesNotification> {
    private final Provider<Context> contextProvider;

    public MoveFilesNotificationFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static MoveFilesNotificationFactory create(Provider<Context> contextProvider) {
        return new MoveFilesNotificationFactory(contextProvider);
    }

    /**
     * A null MoveFilesNotification from the module throws NullPointerException rather than reaching
     * the injected field.
     */
    public static MoveFilesNotification provideMoveFilesNotification(Context context) {
        MoveFilesNotification provideMoveFilesNotification = MoveFilesServiceModule.provideMoveFilesNotification(context);
        Preconditions.checkNotNull(provideMoveFilesNotification, "Cannot return null from a non-@Nullable @Provides method");
        return provideMoveFilesNotification;
    }

    @Override
    public MoveFilesNotification get() {
        // Whatever Context the provider returns, the module passes only its applicationContext to
        // MoveFilesNotification, so an activity or service Context read here never reaches the
        // notification.
        return provideMoveFilesNotification(this.contextProvider.get());
    }
}

/*
 * Provides the service-scoped TransferNotifier, passing the injected Context to its constructor as
 * given rather than its applicationContext.
 */
package jp.gr.java_conf.gibsonnishi.di

import android.content.Context
import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier
import jp.gr.java_conf.gibsonnishi.di.scope.ServiceScope

@Module
class TransferServiceModule {

    @Provides
    @ServiceScope
    fun provideTransferNotifier(context: Context): TransferNotifier = TransferNotifier(context)
}

/*
 * Provides one TransferStore per activity scope; repeated requests within that scope share the
 * same instance.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferStore

@Module
class TransferModule {

    @ActivityScope
    @Provides
    fun provideTransferStore(): TransferStore = TransferStore()
}

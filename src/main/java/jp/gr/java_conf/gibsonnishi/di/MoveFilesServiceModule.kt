/*
 * Declares the service-scoped MoveFilesNotification provision as a companion function, so it can
 * be called without creating a MoveFilesServiceModule.
 */
package jp.gr.java_conf.gibsonnishi.di

import android.content.Context
import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification
import jp.gr.java_conf.gibsonnishi.di.scope.ServiceScope

@Module
abstract class MoveFilesServiceModule {

    @Module
    companion object {

        /**
         * Passes applicationContext, so the instance is built from the app context, not the
         * injected one.
         */
        @JvmStatic
        @Provides
        @ServiceScope
        fun provideMoveFilesNotification(context: Context): MoveFilesNotification = context.applicationContext.let { MoveFilesNotification(it) }
    }
}

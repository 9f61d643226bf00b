/*
 * Provides the service-scoped RecordingNotificationBuilder from the injected Context, unchanged.
 * Because this is an instance method, its factory needs a module object.
 */
package jp.gr.java_conf.gibsonnishi.di

import android.content.Context
import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder
import jp.gr.java_conf.gibsonnishi.di.scope.ServiceScope

@Module
class RecordingServiceModule {

    @ServiceScope
    @Provides
    fun provideRecordingNotificationBuilder(context: Context): RecordingNotificationBuilder = RecordingNotificationBuilder(context)
}

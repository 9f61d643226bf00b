/*
 * Supplies app-wide singletons derived from the bound Application: its content resolver, a
 * main-thread handler, a media session connection aimed at MediaService, and a resource provider.
 */
package jp.gr.java_conf.gibsonnishi.di

import android.app.Application
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.os.Handler
import android.os.Looper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.service.MediaService
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection

@Module
abstract class AppModule {

    @Module
    companion object {

        @JvmStatic
        @Provides
        @Singleton
        fun provideContentResolver(application: Application): ContentResolver = application.contentResolver

        /**
         * Bound to the main looper, so posted work always runs on the UI thread, whichever thread
         * requests the handler.
         */
        @JvmStatic
        @Provides
        @Singleton
        fun provideHandler(): Handler = Handler(Looper.getMainLooper())

        /**
         * The connection is built once per component and names MediaService by its ComponentName
         * within this application's package.
         */
        @JvmStatic
        @Provides
        @Singleton
        fun provideMediaSessionConnection(context: Application): MediaSessionConnection = MediaSessionConnection.getOrCreate(context, ComponentName(context, MediaService::class.java))

        @JvmStatic
        @Provides
        @Singleton
        fun provideResourceProvider(context: Context): ResourceProvider = ResourceProvider(context)
    }
}

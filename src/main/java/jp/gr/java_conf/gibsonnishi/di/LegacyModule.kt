/*
 * Provides one LegacyScreen per activity scope, built with its no-argument constructor.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyScreen

@Module
class LegacyModule {
    @Provides
    @ActivityScope
    fun provideLegacyScreen(): LegacyScreen = LegacyScreen()
}

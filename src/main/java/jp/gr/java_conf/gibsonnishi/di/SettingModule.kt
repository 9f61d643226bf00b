package jp.gr.java_conf.gibsonnishi.di

import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingDispatcher

/**
 * Provides one SettingDispatcher per activity scope, built with its no-argument constructor.
 */
@Module
class SettingModule {

    @Provides
    @ActivityScope
    fun provideSettingDispatcher(): SettingDispatcher = SettingDispatcher()
}

/*
 * Supplies activity-scoped objects for the main screen: a banner ad manager tied to the injected
 * MainActivity and a MainDispatcher, so each is built once and shared within one activity scope.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.ads.BannerAdManager
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.main.MainDispatcher

@Module
class MainActivityModule {

    @Provides
    @ActivityScope
    fun provideAdLoader(activity: MainActivity): BannerAdManager = BannerAdManager(activity, "YOUR_ADMOB_BANNER_AD_UNIT_ID")

    @Provides
    @ActivityScope
    fun provideMainDispatcher(): MainDispatcher = MainDispatcher()
}

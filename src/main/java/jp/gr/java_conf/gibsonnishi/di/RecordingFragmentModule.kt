/*
 * Provides the ActionDispatcher for RecordingFragmentSubcomponent. It builds a new object on each
 * call, and @ActivityScope lets Dagger keep one per subcomponent.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ActionDispatcher

@Module
class RecordingFragmentModule {

    @ActivityScope
    @Provides
    fun provideActionDispatcher(): ActionDispatcher = ActionDispatcher()
}

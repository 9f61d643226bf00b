/*
 * Supplies the DialogDispatcher for MediaListFragmentSubcomponent, constructing a new object on
 * each call and leaving reuse to the @ActivityScope annotation.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module
import dagger.Provides
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DialogDispatcher

@Module
class MediaListFragmentModule {

    @Provides
    @ActivityScope
    fun provideDialogDispatcher(): DialogDispatcher = DialogDispatcher()
}

/*
 * Injects a MediaListFragment using the listed modules. Its @ActivityScope matches the scoped
 * DialogDispatcher binding, so Dagger keeps one DialogDispatcher per subcomponent instance.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaListFragment;

@Subcomponent(modules = {AbstractMediaListFragmentModule.class, MediaListFragmentModule.class})
@ActivityScope
public interface MediaListFragmentSubcomponent extends AndroidInjector<MediaListFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MediaListFragment> {
    }
}

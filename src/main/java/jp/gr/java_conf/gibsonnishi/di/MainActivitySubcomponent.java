/*
 * Activity-scoped injector for MainActivity, built from AbstractMainActivityModule and
 * MainActivityModule. ActivityScope bindings last for one MainActivity graph, which the nested
 * Factory creates.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope;
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity;

@Subcomponent(modules = {AbstractMainActivityModule.class, MainActivityModule.class})
@ActivityScope
public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MainActivity> {
    }
}

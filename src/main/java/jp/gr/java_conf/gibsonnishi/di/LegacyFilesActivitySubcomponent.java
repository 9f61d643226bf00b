/*
 * Activity-scoped injector for LegacyFilesActivity, built from AbstractLegacyModule and
 * LegacyModule. ActivityScope bindings last for one LegacyFilesActivity graph, which the nested
 * Factory creates.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity;

@Subcomponent(modules = {AbstractLegacyModule.class, LegacyModule.class})
@ActivityScope
public interface LegacyFilesActivitySubcomponent extends AndroidInjector<LegacyFilesActivity> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<LegacyFilesActivity> {
    }
}

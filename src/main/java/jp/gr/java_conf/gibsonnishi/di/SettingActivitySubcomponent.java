/*
 * Activity-scoped injector for SettingActivity, built from AbstractSettingModule and
 * SettingModule. ActivityScope bindings last for one SettingActivity graph, which the nested
 * Factory creates.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity;

@Subcomponent(modules = {AbstractSettingModule.class, SettingModule.class})
@ActivityScope
public interface SettingActivitySubcomponent extends AndroidInjector<SettingActivity> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<SettingActivity> {
    }
}

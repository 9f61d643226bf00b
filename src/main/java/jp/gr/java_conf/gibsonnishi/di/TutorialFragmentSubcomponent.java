/*
 * Provides TutorialFragment's AndroidInjector. One subcomponent is made for each fragment given to
 * the Factory, with that fragment bound as an instance.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.TutorialFragment;

/**
 * Has no modules and no scope. Injection relies on parent bindings only.
 */
@Subcomponent(modules = {})
public interface TutorialFragmentSubcomponent extends AndroidInjector<TutorialFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<TutorialFragment> {
    }
}

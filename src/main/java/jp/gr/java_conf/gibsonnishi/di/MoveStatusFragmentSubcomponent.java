/*
 * Injects MoveStatusFragment through AndroidInjector, building one subcomponent for each fragment
 * passed to Factory.create.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveStatusFragment;

/**
 * Has no modules and no scope. The fragment draws only on parent bindings.
 */
@Subcomponent(modules = {})
public interface MoveStatusFragmentSubcomponent extends AndroidInjector<MoveStatusFragment> {

    // Declares nothing itself; the inherited create(instance) binds the fragment into this
    // subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MoveStatusFragment> {
    }
}

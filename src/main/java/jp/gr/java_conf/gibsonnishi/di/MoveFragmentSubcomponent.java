/*
 * Provides the AndroidInjector used for MoveFragment. Its Factory binds the fragment instance, so
 * the fragment itself is available as a binding during its own injection.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveFragment;

/**
 * Has no modules. This fragment sees only the parent component's bindings.
 */
@Subcomponent(modules = {})
public interface MoveFragmentSubcomponent extends AndroidInjector<MoveFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MoveFragment> {
    }
}

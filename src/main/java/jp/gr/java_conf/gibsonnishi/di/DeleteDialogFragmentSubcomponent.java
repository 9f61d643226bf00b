/*
 * Gives DeleteDialogFragment an AndroidInjector. The nested Factory takes the fragment and builds
 * this subcomponent around it, and inject then fills the fragment's @Inject members.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DeleteDialogFragment;

/**
 * Has no modules and no scope. The dialog relies only on parent bindings.
 */
@Subcomponent(modules = {})
public interface DeleteDialogFragmentSubcomponent extends AndroidInjector<DeleteDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<DeleteDialogFragment> {
    }
}

/*
 * Builds one subcomponent per RenameDialogFragment handed to its Factory, and that subcomponent
 * fills the fragment's @Inject members through AndroidInjector.inject.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RenameDialogFragment;

/**
 * Has no modules. All bindings for this dialog come from the parent component.
 */
@Subcomponent(modules = {})
public interface RenameDialogFragmentSubcomponent extends AndroidInjector<RenameDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<RenameDialogFragment> {
    }
}

/*
 * Sets up AndroidInjector injection for WarningLegacyDirectoryDialogFragment. The inherited
 * Factory.create receives the dialog, binds it and returns a subcomponent whose inject method
 * fills the dialog's @Inject fields.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragment;

/**
 * Has no modules and no scope, so this dialog uses only bindings from the parent component.
 */
@Subcomponent(modules = {})
public interface WarningLegacyDirectoryDialogFragmentSubcomponent extends AndroidInjector<WarningLegacyDirectoryDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<WarningLegacyDirectoryDialogFragment> {
    }
}

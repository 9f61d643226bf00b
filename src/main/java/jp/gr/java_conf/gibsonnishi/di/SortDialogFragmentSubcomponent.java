/*
 * Creates the AndroidInjector for SortDialogFragment. Its Factory takes the dialog instance and
 * returns a subcomponent whose inject fills the dialog's fields.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.SortDialogFragment;

/**
 * Has no modules and no scope. This dialog draws only on parent bindings.
 */
@Subcomponent(modules = {})
public interface SortDialogFragmentSubcomponent extends AndroidInjector<SortDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<SortDialogFragment> {
    }
}

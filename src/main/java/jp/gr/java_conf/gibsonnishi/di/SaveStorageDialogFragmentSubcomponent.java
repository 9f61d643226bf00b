/*
 * Lets Dagger's AndroidInjector inject SaveStorageDialogFragment. The inherited Factory.create
 * binds the fragment instance before the subcomponent injects it.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SaveStorageDialogFragment;

/**
 * Has no modules. Every binding for this dialog comes from the parent component.
 */
@Subcomponent(modules = {})
public interface SaveStorageDialogFragmentSubcomponent extends AndroidInjector<SaveStorageDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<SaveStorageDialogFragment> {
    }
}

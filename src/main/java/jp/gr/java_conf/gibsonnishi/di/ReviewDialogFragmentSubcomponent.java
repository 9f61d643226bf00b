/*
 * Supplies the AndroidInjector for ReviewDialogFragment. Factory.create takes the dialog, binds it
 * as an instance and returns the subcomponent that injects it.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ReviewDialogFragment;

/**
 * Has no modules of its own. Every binding for this dialog comes from the parent component.
 */
@Subcomponent(modules = {})
public interface ReviewDialogFragmentSubcomponent extends AndroidInjector<ReviewDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ReviewDialogFragment> {
    }
}

/*
 * Gives SamplingRateDialogFragment its AndroidInjector. Each dialog passed to the Factory gets its
 * own subcomponent, which then injects that dialog's @Inject members.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SamplingRateDialogFragment;

/**
 * Has no modules and no scope. This dialog is injected from parent bindings only.
 */
@Subcomponent(modules = {})
public interface SamplingRateDialogFragmentSubcomponent extends AndroidInjector<SamplingRateDialogFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<SamplingRateDialogFragment> {
    }
}

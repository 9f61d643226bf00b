/*
 * Creates one subcomponent per AudioRecordConfigErrorDialog passed to its Factory, and that
 * subcomponent then fills the dialog's @Inject members through AndroidInjector.inject.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.AudioRecordConfigErrorDialog;

/**
 * Has no modules and no scope, so the dialog is injected from parent bindings only.
 */
@Subcomponent(modules = {})
public interface AudioRecordConfigErrorDialogSubcomponent extends AndroidInjector<AudioRecordConfigErrorDialog> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<AudioRecordConfigErrorDialog> {
    }
}
